/*
 * Part of the device stand-in for the player hardware (see device.c): the primary video decoder
 * behind VideoDecoder. Where the video appears on the screen is dev_state.video_rect, which the
 * screen configuration sets too; which part of the decoded picture is shown (the clip region) is
 * kept here.
 */
#include <jni.h>
#include <stdarg.h>

#include "device.h"

#define DECODER(name) Java_com_draratro_bdjstack_javax_media_controls_VideoDecoder_##name

/* x, y, w, h in the picture's pixels; a width of 0 means the whole picture */
static int clip[4];

/* Lock held: the size of the decoded picture, 0x0 while no playlist plays. */
static void input_size(int *w, int *h)
{
    dev_playlist_t *pl = dev_state.playing ? dev_current_playlist() : NULL;

    *w = pl ? pl->width : 0;
    *h = pl ? pl->height : 0;
}

static jobject new_object(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->FindClass(env, name);
    jmethodID init;
    jobject obj;
    va_list ap;

    if (cls == NULL)
        return NULL;
    init = (*env)->GetMethodID(env, cls, "<init>", sig);
    if (init == NULL)
        return NULL;
    va_start(ap, sig);
    obj = (*env)->NewObjectV(env, cls, init, ap);
    va_end(ap);
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

JNIEXPORT jobject JNICALL DECODER(getClipRegion)(JNIEnv *env, jobject self)
{
    int r[4];

    dev_lock();
    if (clip[2] > 0) {
        r[0] = clip[0]; r[1] = clip[1]; r[2] = clip[2]; r[3] = clip[3];
    } else {
        /* the whole picture; with none decoded, a picture the size of the screen */
        r[0] = 0; r[1] = 0;
        input_size(&r[2], &r[3]);
        if (r[2] == 0)
            dev_screen_size(dev_state.screen_config, &r[2], &r[3]);
    }
    dev_unlock();
    return new_object(env, "java/awt/Rectangle", "(IIII)V", r[0], r[1], r[2], r[3]);
}

JNIEXPORT jobject JNICALL DECODER(getPosition)(JNIEnv *env, jobject self)
{
    int x, y;

    dev_lock();
    x = dev_state.video_rect[0];
    y = dev_state.video_rect[1];
    dev_unlock();
    return new_object(env, "java/awt/Point", "(II)V", x, y);
}

JNIEXPORT jobject JNICALL DECODER(getVideoSize)(JNIEnv *env, jobject self)
{
    int w, h;

    dev_lock();
    w = dev_state.video_rect[2];
    h = dev_state.video_rect[3];
    dev_unlock();
    return new_object(env, "java/awt/Dimension", "(II)V", w, h);
}

JNIEXPORT jobject JNICALL DECODER(getInputVideoSize)(JNIEnv *env, jobject self)
{
    int w, h;

    dev_lock();
    input_size(&w, &h);
    dev_unlock();
    if (w == 0)
        return NULL;
    return new_object(env, "java/awt/Dimension", "(II)V", w, h);
}

JNIEXPORT jboolean JNICALL DECODER(transform)(JNIEnv *env, jobject self,
    jint sx, jint sy, jint sw, jint sh, jint dx, jint dy, jint dw, jint dh)
{
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || sx < 0 || sy < 0)
        return JNI_FALSE;

    dev_lock();
    clip[0] = sx; clip[1] = sy; clip[2] = sw; clip[3] = sh;
    dev_state.video_rect[0] = dx;
    dev_state.video_rect[1] = dy;
    dev_state.video_rect[2] = dw;
    dev_state.video_rect[3] = dh;
    dev_unlock();
    return JNI_TRUE;
}
