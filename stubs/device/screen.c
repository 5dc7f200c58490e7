/*
 * Part of the device stand-in for the player hardware (see device.c): the screen - the natives
 * of VideoSystem (screen configuration, planes, background colour, graphics plane offset) and of
 * HBackgroundImageDecoder (background images decoded into surfaces and shown on the background
 * plane).
 */
#define _XOPEN_SOURCE 700

#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "device.h"

#define VS(name) Java_com_draratro_bdjstack_javax_media_controls_VideoSystem_##name
#define BG(name) Java_com_draratro_gemstack_org_havi_ui_HBackgroundImageDecoder_##name

/* ---- VideoSystem ---- */

void dev_screen_size(int config, int *w, int *h)
{
    switch (config) {
    case 2:  *w = 1280; *h = 720; break;
    case 4:  *w = 720;  *h = 576; break;
    case 5:  *w = 720;  *h = 480; break;
    default: *w = 1920; *h = 1080; break;
    }
}

/* the video system starts in 1920x1080 at the display's aspect ratio, full-screen video, all
   planes 2D and visible */
JNIEXPORT void JNICALL VS(init)(JNIEnv *env, jobject self)
{
    dev_lock();
    dev_state.screen_config = 1;
    dev_state.aspect_ratio = dev_disc.aspect_ratio;
    dev_state.keep_resolution = 0;
    dev_state.video_rect[0] = dev_state.video_rect[1] = 0;
    dev_state.video_rect[2] = 1920;
    dev_state.video_rect[3] = 1080;
    dev_state.video_s3d = dev_state.graphics_s3d = dev_state.background_s3d = 0;
    dev_state.graphics_visible = dev_state.background_visible = 1;
    dev_unlock();
}

JNIEXPORT jint JNICALL VS(getScreenAspectRatio)(JNIEnv *env, jobject self)
{
    return dev_state.aspect_ratio;
}

/* the video area as fractions of the screen */
JNIEXPORT jobject JNICALL VS(getVideoScreenRect)(JNIEnv *env, jobject self)
{
    jclass c = (*env)->FindClass(env, "org/havi/ui/HScreenRectangle");
    jmethodID m = c ? (*env)->GetMethodID(env, c, "<init>", "(FFFF)V") : NULL;
    float x, y, w, h;
    int sw, sh;
    if (m == NULL)
        return NULL;
    dev_lock();
    dev_screen_size(dev_state.screen_config, &sw, &sh);
    x = (float)dev_state.video_rect[0] / sw;
    y = (float)dev_state.video_rect[1] / sh;
    w = (float)dev_state.video_rect[2] / sw;
    h = (float)dev_state.video_rect[3] / sh;
    dev_unlock();
    return (*env)->NewObject(env, c, m, (double)x, (double)y, (double)w, (double)h);
}

/* configuration ids 1, 2, 4, 5 and 6 (960x540 graphics over 1920x1080 video); aspect ratio codes
   2 4:3, 3 16:9; stereo modes 0 2D, 1 one plane, 2 two planes, -1 the plane keeps its mode */
JNIEXPORT jboolean JNICALL VS(setScreenConfiguration)(JNIEnv *env, jobject self, jint config,
    jint aspect, jboolean keep, jint x, jint y, jint w, jint h, jint video_s3d, jint graphics_s3d,
    jint background_s3d)
{
    if ((config != 1 && config != 2 && config != 4 && config != 5 && config != 6)
        || video_s3d < -1 || video_s3d > 2 || graphics_s3d < -1 || graphics_s3d > 2
        || background_s3d < -1 || background_s3d > 2 || w < 0 || h < 0)
        return JNI_FALSE;
    dev_lock();
    dev_state.screen_config = config;
    dev_state.aspect_ratio = aspect;
    dev_state.keep_resolution = keep ? 1 : 0;
    dev_state.video_rect[0] = x;
    dev_state.video_rect[1] = y;
    dev_state.video_rect[2] = w;
    dev_state.video_rect[3] = h;
    if (video_s3d != -1)
        dev_state.video_s3d = video_s3d;
    if (graphics_s3d != -1)
        dev_state.graphics_s3d = graphics_s3d;
    if (background_s3d != -1)
        dev_state.background_s3d = background_s3d;
    dev_unlock();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL VS(getScreenConfigurationId)(JNIEnv *env, jobject self)
{
    return dev_state.screen_config;
}

JNIEXPORT jboolean JNICALL VS(getKeepResolutionMode)(JNIEnv *env, jobject self)
{
    return dev_state.keep_resolution ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL VS(setBackgroundDeviceColor)(JNIEnv *env, jobject self, jint r, jint g, jint b)
{
    if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255)
        return JNI_FALSE;
    dev_lock();
    dev_state.bg_red = r;
    dev_state.bg_green = g;
    dev_state.bg_blue = b;
    dev_unlock();
    return JNI_TRUE;
}

/* 0 graphics, 2 background */
JNIEXPORT jboolean JNICALL VS(setScreenDeviceVisible)(JNIEnv *env, jobject self, jint type, jboolean visible)
{
    if (type == 0)
        dev_state.graphics_visible = visible ? 1 : 0;
    else if (type == 2)
        dev_state.background_visible = visible ? 1 : 0;
    else
        return JNI_FALSE;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL VS(getGraphicsPlaneOffsetValue)(JNIEnv *env, jobject self)
{
    return dev_state.plane_offset;
}

JNIEXPORT void JNICALL VS(setGraphicsPlaneOffsetValue)(JNIEnv *env, jobject self, jint offset)
{
    dev_state.plane_offset = offset;
}

/* ---- background images: surfaces hold decoded images ---- */

#define MAX_SURFACES 64

static struct {
    int used, width, height;
} surfaces[MAX_SURFACES];

static int u16be(const unsigned char *p) { return (p[0] << 8) | p[1]; }
static int u16le(const unsigned char *p) { return p[0] | (p[1] << 8); }

/* Size of a JPEG, PNG, GIF or MPEG-2 I-frame from its header; 0 when the data is none of them. */
static int image_size(const unsigned char *d, int n, int *w, int *h)
{
    int i;
    if (n >= 24 && memcmp(d, "\x89PNG\r\n\x1a\n", 8) == 0 && memcmp(d + 12, "IHDR", 4) == 0) {
        *w = (d[16] << 24) | (d[17] << 16) | (d[18] << 8) | d[19];
        *h = (d[20] << 24) | (d[21] << 16) | (d[22] << 8) | d[23];
        return *w > 0 && *h > 0;
    }
    if (n >= 10 && memcmp(d, "GIF8", 4) == 0) {
        *w = u16le(d + 6);
        *h = u16le(d + 8);
        return *w > 0 && *h > 0;
    }
    if (n >= 4 && d[0] == 0xff && d[1] == 0xd8) {
        for (i = 2; i + 9 < n; ) {
            int marker;
            if (d[i] != 0xff)
                return 0;
            marker = d[i + 1];
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                *h = u16be(d + i + 5);
                *w = u16be(d + i + 7);
                return *w > 0 && *h > 0;
            }
            i += 2 + u16be(d + i + 2);
        }
        return 0;
    }
    for (i = 0; i + 7 < n; i++)
        if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1 && d[i + 3] == 0xb3) {
            *w = (d[i + 4] << 4) | (d[i + 5] >> 4);
            *h = ((d[i + 5] & 0xf) << 8) | d[i + 6];
            return *w > 0 && *h > 0;
        }
    return 0;
}

static int fits(int s, int x, int y, int w, int h)
{
    return s >= 0 && s < MAX_SURFACES && surfaces[s].used && x >= 0 && y >= 0 && w > 0 && h > 0
        && x + w <= surfaces[s].width && y + h <= surfaces[s].height;
}

/* Decodes into a new surface: an HBackgroundImageData on it, or null when undecodable or full. */
static jobject decode(JNIEnv *env, const unsigned char *d, int n)
{
    jclass c;
    jmethodID m;
    int w, h, s;

    if (!image_size(d, n, &w, &h))
        return NULL;
    dev_lock();
    for (s = 0; s < MAX_SURFACES && surfaces[s].used; s++)
        ;
    if (s < MAX_SURFACES) {
        surfaces[s].used = 1;
        surfaces[s].width = w;
        surfaces[s].height = h;
    }
    dev_unlock();
    if (s == MAX_SURFACES)
        return NULL;
    c = (*env)->FindClass(env, "com/draratro/gemstack/org/havi/ui/HBackgroundImageData");
    m = c ? (*env)->GetMethodID(env, c, "<init>", "(III)V") : NULL;
    return m ? (*env)->NewObject(env, c, m, s, w, h) : NULL;
}

JNIEXPORT void JNICALL BG(init)(JNIEnv *env, jobject self)
{
    dev_lock();
    memset(surfaces, 0, sizeof surfaces);
    dev_state.bg_left = dev_state.bg_right = -1;
    dev_unlock();
}

JNIEXPORT jobject JNICALL BG(load)(JNIEnv *env, jobject self, jbyteArray data)
{
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jobject r = decode(env, (const unsigned char *)d, n);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return r;
}

/* reads the stream to its end, then decodes */
JNIEXPORT jobject JNICALL BG(loadStream)(JNIEnv *env, jobject self, jobject input)
{
    jclass c = (*env)->GetObjectClass(env, input);
    jmethodID read = (*env)->GetMethodID(env, c, "read", "([B)I");
    jbyteArray buf = (*env)->NewByteArray(env, 65536);
    unsigned char *all = NULL;
    jobject r = NULL;
    int n = 0, len;

    for (;;) {
        unsigned char *more;
        len = (*env)->CallIntMethod(env, input, read, buf);
        if ((*env)->ExceptionCheck(env) || len <= 0)
            break;
        if ((more = realloc(all, n + len)) == NULL)
            break;
        all = more;
        (*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *)all + n);
        n += len;
    }
    if (!(*env)->ExceptionCheck(env) && all != NULL)
        r = decode(env, all, n);
    free(all);
    return r;
}

/* shows the part x, y, w, h of an image given as bytes */
JNIEXPORT jboolean JNICALL BG(display)(JNIEnv *env, jobject self, jbyteArray data, jint x, jint y, jint w, jint h)
{
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    int iw, ih, ok;
    ok = image_size((const unsigned char *)d, n, &iw, &ih)
        && x >= 0 && y >= 0 && w > 0 && h > 0 && x + w <= iw && y + h <= ih;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    if (!ok)
        return JNI_FALSE;
    dev_lock();
    dev_state.bg_left = dev_state.bg_right = -1;
    dev_state.bg_view[0] = x;
    dev_state.bg_view[1] = y;
    dev_state.bg_view[2] = w;
    dev_state.bg_view[3] = h;
    dev_unlock();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL BG(displaySurface)(JNIEnv *env, jobject self, jint s, jint x, jint y, jint w, jint h)
{
    int ok;
    dev_lock();
    ok = fits(s, x, y, w, h);
    if (ok) {
        dev_state.bg_left = s;
        dev_state.bg_right = -1;
        dev_state.bg_view[0] = x;
        dev_state.bg_view[1] = y;
        dev_state.bg_view[2] = w;
        dev_state.bg_view[3] = h;
    }
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BG(displaySurfaceStereo)(JNIEnv *env, jobject self, jint left, jint right,
    jint lx, jint ly, jint lw, jint lh, jint rx, jint ry, jint rw, jint rh)
{
    int ok;
    dev_lock();
    ok = fits(left, lx, ly, lw, lh) && fits(right, rx, ry, rw, rh);
    if (ok) {
        dev_state.bg_left = left;
        dev_state.bg_right = right;
        dev_state.bg_view[0] = lx;
        dev_state.bg_view[1] = ly;
        dev_state.bg_view[2] = lw;
        dev_state.bg_view[3] = lh;
    }
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BG(freeSurface)(JNIEnv *env, jclass cls, jint s)
{
    int ok;
    dev_lock();
    ok = s >= 0 && s < MAX_SURFACES && surfaces[s].used;
    if (ok)
        surfaces[s].used = 0;
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* the decoded data an HBackgroundImage holds (its field imageData); an image not loaded yet is
   decoded first by its own loadData, whose IOException passes on; null when undecodable */
JNIEXPORT jobject JNICALL BG(getImageData)(JNIEnv *env, jobject self, jobject img)
{
    jclass c;
    jfieldID f;
    jmethodID m;
    if (img == NULL)
        return NULL;
    c = (*env)->GetObjectClass(env, img);
    f = (*env)->GetFieldID(env, c, "imageData",
                           "Lcom/draratro/gemstack/org/havi/ui/HBackgroundImageData;");
    m = f ? (*env)->GetMethodID(env, c, "loadData", "()Z") : NULL;
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if (!(*env)->CallBooleanMethod(env, img, m) || (*env)->ExceptionCheck(env))
        return NULL;
    return (*env)->GetObjectField(env, img, f);
}
