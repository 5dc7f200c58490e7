/*
 * Part of the device stand-in for the player hardware (see device.c): the sound mixer behind
 * com.draratro.bdjstack.sound.SoundManager (channels, sounds copied into the mixer's memory,
 * gain and panning per channel) and behind the media controls' SoundManager (the disc's sounds
 * of sound.bdmv, start at a media time, pause).
 *
 * Nothing is made audible: a started channel runs on the clock for as long as its data lasts
 * (bytes / bytes a second), then stops, rewinds and the mixer calls
 * SoundManager.postEndOfClip(channel).
 */
#define _XOPEN_SOURCE 700

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "device.h"

#define MIXER(name)    Java_com_draratro_bdjstack_sound_SoundManager_##name
#define CONTROLS(name) Java_com_draratro_bdjstack_javax_media_controls_SoundManager_##name
#define MANAGER        "com/draratro/bdjstack/sound/SoundManager"

#define SND_CHANNELS 8
#define SND_VOICES   8      /* mono voices; a stereo channel takes two */
#define SND_SOUNDS   32     /* sounds allocated in the mixer's memory */

enum { STOPPED, PLAYING, PAUSED };

typedef struct {
    unsigned char *data;    /* NULL: a free slot */
    long long      length;  /* bytes */
    long long      rate;    /* bytes a second */
} snd_sound_t;

typedef struct {
    int            reserved;
    int            stereo;
    unsigned char *data;    /* data loaded into the channel, owned */
    int            bound;   /* allocated sound bound to the channel, -1 none */
    int            disc;    /* sound id of the disc loaded, -1 none */
    long long      length;  /* bytes to play, 0: nothing loaded */
    long long      rate;    /* bytes a second */
    int            state;
    long long      pos;     /* ns played, taken at clock while PLAYING */
    long long      clock;
    int            mute;
    float          gain_db, pan_lr, pan_fr;
} snd_channel_t;

static snd_channel_t channels[SND_CHANNELS];
static snd_sound_t   sounds[SND_SOUNDS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t  wake;
static pthread_once_t  once = PTHREAD_ONCE_INIT;

static long long now_ns(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Bytes a second of LPCM with the sound index codes; 0 for codes the mixer cannot play. */
static long long byte_rate(int channel_configuration, int sampling_frequency, int bits_per_sample)
{
    long long ch = channel_configuration == 1 ? 1 : channel_configuration == 3 ? 2 : 0;
    long long fs = sampling_frequency == 1 ? 48000 : sampling_frequency == 4 ? 96000 :
                   sampling_frequency == 5 ? 192000 : 0;
    long long bytes = bits_per_sample == 1 ? 2 : (bits_per_sample == 2 || bits_per_sample == 3) ? 3 : 0;
    return ch * fs * bytes;
}

static long long duration_ns(snd_channel_t *c)
{
    return c->length * 1000000000LL / c->rate;
}

/* dev_lock held: the disc's sound of the id, else NULL. */
static dev_sound_t *find_sound(int id)
{
    int i;
    for (i = 0; i < dev_disc.n_sounds; i++)
        if (dev_disc.sounds[i].id == id)
            return &dev_disc.sounds[i];
    return NULL;
}

/* Lock held: the channel if it is reserved, else NULL. */
static snd_channel_t *channel(int n)
{
    if (n < 0 || n >= SND_CHANNELS || !channels[n].reserved)
        return NULL;
    return &channels[n];
}

static void unload(snd_channel_t *c)
{
    free(c->data);
    c->data = NULL;
    c->bound = -1;
    c->disc = -1;
    c->length = 0;
    c->state = STOPPED;
    c->pos = 0;
}

static void *mixer(void *arg)
{
    JNIEnv *env = dev_env();
    int ended[SND_CHANNELS];

    pthread_mutex_lock(&lock);
    for (;;) {
        long long now = now_ns(), next = -1;
        int i, n = 0;

        for (i = 0; i < SND_CHANNELS; i++) {
            snd_channel_t *c = &channels[i];
            long long end;
            if (c->state != PLAYING)
                continue;
            end = c->clock + duration_ns(c) - c->pos;
            if (end <= now) {
                c->state = STOPPED;
                c->pos = 0;
                ended[n++] = i;
            } else if (next == -1 || end < next) {
                next = end;
            }
        }
        if (n > 0) {
            pthread_mutex_unlock(&lock);
            for (i = 0; i < n; i++)
                dev_call_static(env, MANAGER, "postEndOfClip", "(I)V", ended[i]);
            pthread_mutex_lock(&lock);
        } else if (next == -1) {
            pthread_cond_wait(&wake, &lock);
        } else {
            struct timespec ts = { next / 1000000000LL, next % 1000000000LL };
            pthread_cond_timedwait(&wake, &lock, &ts);
        }
    }
    return NULL;
}

static void start_mixer(void)
{
    pthread_condattr_t attr;
    pthread_t t;

    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&wake, &attr);
    pthread_condattr_destroy(&attr);
    pthread_create(&t, NULL, mixer, NULL);
    pthread_detach(t);
}

/* Starts the channel at pos ns (-1: where it is). */
static jboolean start(int n, long long pos)
{
    snd_channel_t *c;
    jboolean ok = JNI_FALSE;

    pthread_once(&once, start_mixer);
    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL && c->length > 0) {
        if (pos >= 0)
            c->pos = pos;
        else if (c->state == PLAYING)
            c->pos += now_ns() - c->clock;
        c->clock = now_ns();
        c->state = PLAYING;
        pthread_cond_signal(&wake);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

/* ---- com.draratro.bdjstack.sound.SoundManager ---- */

JNIEXPORT jint JNICALL MIXER(reserveChannel)(JNIEnv *env, jobject self, jboolean stereo)
{
    int i, voices = 0, n = -1;

    pthread_mutex_lock(&lock);
    for (i = 0; i < SND_CHANNELS; i++) {
        if (channels[i].reserved)
            voices += channels[i].stereo ? 2 : 1;
        else if (n == -1)
            n = i;
    }
    if (n != -1 && voices + (stereo ? 2 : 1) <= SND_VOICES) {
        snd_channel_t *c = &channels[n];
        memset(c, 0, sizeof *c);
        c->reserved = 1;
        c->stereo = stereo ? 1 : 0;
        c->bound = -1;
        c->disc = -1;
    } else {
        n = -1;
    }
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT void JNICALL MIXER(releaseChannel)(JNIEnv *env, jobject self, jint n)
{
    snd_channel_t *c;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL) {
        unload(c);
        c->reserved = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL MIXER(loadChannel)(JNIEnv *env, jobject self, jint n, jbyteArray data,
                                               jint offset, jint length, jint cc, jint fs, jint bps)
{
    snd_channel_t *c;
    long long rate = byte_rate(cc, fs, bps);
    jboolean ok = JNI_FALSE;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL && rate > 0 && length > 0) {
        unload(c);
        c->data = malloc(length);
        (*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *)c->data);
        c->length = length;
        c->rate = rate;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT void JNICALL MIXER(unloadChannel)(JNIEnv *env, jobject self, jint n)
{
    snd_channel_t *c;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL)
        unload(c);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL MIXER(allocSound)(JNIEnv *env, jobject self, jbyteArray data, jint offset,
                                         jint length, jint cc, jint fs, jint bps)
{
    long long rate = byte_rate(cc, fs, bps);
    int i, id = -1;

    pthread_mutex_lock(&lock);
    for (i = 0; i < SND_SOUNDS && id == -1 && rate > 0 && length > 0; i++) {
        if (sounds[i].data == NULL) {
            sounds[i].data = malloc(length);
            (*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *)sounds[i].data);
            sounds[i].length = length;
            sounds[i].rate = rate;
            id = i;
        }
    }
    pthread_mutex_unlock(&lock);
    return id;
}

/* Channels bound to the sound lose it. */
JNIEXPORT void JNICALL MIXER(freeSound)(JNIEnv *env, jobject self, jint id)
{
    int i;

    if (id < 0 || id >= SND_SOUNDS)
        return;
    pthread_mutex_lock(&lock);
    for (i = 0; i < SND_CHANNELS; i++)
        if (channels[i].reserved && channels[i].bound == id)
            unload(&channels[i]);
    free(sounds[id].data);
    sounds[id].data = NULL;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL MIXER(bindSound)(JNIEnv *env, jobject self, jint n, jint offset, jint id)
{
    snd_channel_t *c;
    jboolean ok = JNI_FALSE;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL && id >= 0 && id < SND_SOUNDS && sounds[id].data != NULL
        && offset >= 0 && offset < sounds[id].length) {
        unload(c);
        c->bound = id;
        c->length = sounds[id].length - offset;
        c->rate = sounds[id].rate;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT jboolean JNICALL MIXER(startChannel)(JNIEnv *env, jobject self, jint n)
{
    return start(n, -1);
}

JNIEXPORT jboolean JNICALL MIXER(stopChannel)(JNIEnv *env, jobject self, jint n)
{
    snd_channel_t *c;
    jboolean ok = JNI_FALSE;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL && c->length > 0) {
        c->state = STOPPED;
        c->pos = 0;
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

JNIEXPORT void JNICALL MIXER(setChannelGain)(JNIEnv *env, jobject self, jint n, jboolean mute, jfloat db)
{
    snd_channel_t *c;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL) {
        c->mute = mute ? 1 : 0;
        c->gain_db = db;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL MIXER(setChannelPanning)(JNIEnv *env, jobject self, jint n, jfloat lr, jfloat fr)
{
    snd_channel_t *c;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL) {
        c->pan_lr = lr;
        c->pan_fr = fr;
    }
    pthread_mutex_unlock(&lock);
}

/* ---- com.draratro.bdjstack.javax.media.controls.SoundManager ---- */

/* The disc's sounds are 48 kHz 16 bit LPCM: { channel configuration, 1, 1, 0, length }. */
JNIEXPORT jintArray JNICALL CONTROLS(getSoundAttributes)(JNIEnv *env, jobject self, jint id)
{
    dev_sound_t *s;
    jint attr[5];
    jintArray a;

    dev_lock();
    s = find_sound(id);
    if (s != NULL) {
        attr[0] = s->stereo ? 3 : 1;
        attr[1] = 1;
        attr[2] = 1;
        attr[3] = 0;
        attr[4] = s->length;
    }
    dev_unlock();
    if (s == NULL)
        return NULL;
    a = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, a, 0, 5, attr);
    return a;
}

JNIEXPORT jboolean JNICALL CONTROLS(loadSound)(JNIEnv *env, jobject self, jint n, jint id)
{
    snd_channel_t *c;
    dev_sound_t *s;
    jboolean ok = JNI_FALSE;

    dev_lock();
    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL && (s = find_sound(id)) != NULL && s->length > 0) {
        unload(c);
        c->disc = id;
        c->length = s->length;
        c->rate = byte_rate(s->stereo ? 3 : 1, 1, 1);
        ok = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    dev_unlock();
    return ok;
}

JNIEXPORT jboolean JNICALL CONTROLS(startChannelAt)(JNIEnv *env, jobject self, jint n, jlong ns)
{
    return start(n, ns);
}

/* Pauses a playing channel, resumes a paused one. */
JNIEXPORT jboolean JNICALL CONTROLS(pauseChannel)(JNIEnv *env, jobject self, jint n)
{
    snd_channel_t *c;
    jboolean ok = JNI_FALSE;

    pthread_mutex_lock(&lock);
    if ((c = channel(n)) != NULL) {
        if (c->state == PLAYING) {
            c->pos += now_ns() - c->clock;
            c->state = PAUSED;
            ok = JNI_TRUE;
        } else if (c->state == PAUSED) {
            c->clock = now_ns();
            c->state = PLAYING;
            pthread_cond_signal(&wake);
            ok = JNI_TRUE;
        }
    }
    pthread_mutex_unlock(&lock);
    return ok;
}
