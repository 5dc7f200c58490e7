/*
 * Part of the device stand-in for the player hardware (see device.c): the natives of
 * PlaybackControlEngine - playlist playback, streams, angles, registers, the audio mixer and PiP -
 * over the shared player state of device.h. Times are 45 kHz ticks.
 */
#define _XOPEN_SOURCE 700

#include <jni.h>
#include <math.h>
#include <string.h>
#include <time.h>

#include "device.h"

#define PCE(name) Java_com_draratro_bdjstack_javax_media_controls_PlaybackControlEngine_##name

/* rates the decoder can present; checkRate gives the nearest */
static const float rates[] = { -16.0f, -8.0f, -4.0f, -2.0f, -1.0f, 0.0f, 0.5f, 1.0f, 2.0f, 4.0f, 8.0f, 16.0f };

JNIEXPORT void JNICALL PCE(init)(JNIEnv *env, jobject self)
{
    /* the callbacks go to this class, also from the device thread */
    dev_set_engine(env, (*env)->GetObjectClass(env, self));
}

/* ---- playback ---- */

JNIEXPORT jboolean JNICALL PCE(playPlayListAtTime)(JNIEnv *env, jobject self, jint id, jlong t)
{
    return dev_start_playlist(env, id, t, -1) ? JNI_TRUE : JNI_FALSE;
}

/* the caller gave no time (start, mark or item), so the position is reported */
static jboolean play_from(JNIEnv *env, int id, long long at)
{
    if (at < 0 || !dev_start_playlist(env, id, at, -1))
        return JNI_FALSE;
    dev_post(env, "postMediaTimePositionEvent", "(J)V", at);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL PCE(playPlayList)(JNIEnv *env, jobject self, jint id)
{
    return play_from(env, id, 0);
}

JNIEXPORT jboolean JNICALL PCE(playPlayListAtMark)(JNIEnv *env, jobject self, jint id, jint mark)
{
    dev_playlist_t *pl;
    long long at = -1;
    dev_lock();
    pl = dev_find_playlist(id);
    if (pl != NULL && mark >= 0 && mark < pl->n_marks)
        at = pl->marks[mark].time;
    dev_unlock();
    return play_from(env, id, at);
}

JNIEXPORT jboolean JNICALL PCE(playPlayListAtItem)(JNIEnv *env, jobject self, jint id, jint item)
{
    dev_playlist_t *pl;
    long long at = -1;
    dev_lock();
    pl = dev_find_playlist(id);
    if (pl != NULL && item >= 0 && item < pl->n_items)
        at = pl->items[item].start;
    dev_unlock();
    return play_from(env, id, at);
}

/* reset: playback ends; otherwise it halts where it is and a rate set later resumes it */
JNIEXPORT jboolean JNICALL PCE(stopPlay)(JNIEnv *env, jobject self, jboolean reset)
{
    if (reset) {
        dev_stop_playback(env, 0);
        return JNI_TRUE;
    }
    dev_lock();
    if (dev_state.playing && !dev_state.halted) {
        dev_set_position(dev_position());
        dev_state.halted = 1;
    }
    dev_unlock();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL PCE(getCurrentPlayItemId)(JNIEnv *env, jobject self)
{
    int item;
    dev_lock();
    item = dev_state.playing ? dev_item_at(dev_position()) : -1;
    dev_unlock();
    return item;
}

JNIEXPORT jfloat JNICALL PCE(checkRate)(JNIEnv *env, jobject self, jfloat r)
{
    float best = rates[0];
    int i;
    for (i = 1; i < (int)(sizeof rates / sizeof rates[0]); i++)
        if (fabsf(rates[i] - r) < fabsf(best - r))
            best = rates[i];
    return best;
}

/* A halted playback resumes with the rate (and reports a start); a change is reported. */
JNIEXPORT jfloat JNICALL PCE(setRate)(JNIEnv *env, jobject self, jfloat r)
{
    dev_events_t q;
    float rate = PCE(checkRate)(env, self, r);

    q.n = 0;
    dev_lock();
    if (dev_state.playing) {
        dev_set_position(dev_position());
        if (dev_state.halted) {
            dev_state.halted = 0;
            dev_queue(&q, NULL, "postStartEvent", "()V");
        }
    }
    if (rate != dev_state.rate)
        dev_queue(&q, NULL, "postRateChangeEvent", "(F)V", (double)rate);
    dev_state.rate = rate;
    dev_unlock();
    dev_flush(env, &q);
    return rate;
}

JNIEXPORT jfloat JNICALL PCE(getRate)(JNIEnv *env, jobject self)
{
    return dev_state.rate;
}

JNIEXPORT jlong JNICALL PCE(getPlayableTime)(JNIEnv *env, jobject self)
{
    dev_playlist_t *pl;
    long long d;
    dev_lock();
    pl = dev_current_playlist();
    d = pl ? pl->duration : 0;
    dev_unlock();
    return d;
}

JNIEXPORT jlong JNICALL PCE(getCurrentPosition)(JNIEnv *env, jobject self)
{
    return dev_position();
}

JNIEXPORT void JNICALL PCE(setStopPosition)(JNIEnv *env, jobject self, jlong t)
{
    dev_lock();
    dev_state.stop_position = t < 0 ? -1 : t;
    dev_unlock();
}

JNIEXPORT jint JNICALL PCE(getCurrentFrameRate)(JNIEnv *env, jobject self, jboolean pip)
{
    dev_playlist_t *pl;
    int rate = -1;
    dev_lock();
    pl = dev_current_playlist();
    if (pl != NULL && dev_state.playing && (!pip || dev_state.video2 != DEV_NO_VIDEO))
        rate = pl->frame_rate;
    dev_unlock();
    return rate;
}

/* Returns once the first frame of the current playback is out (one frame time after start). */
JNIEXPORT void JNICALL PCE(waitMediaPresentation)(JNIEnv *env, jobject self)
{
    static const long long frame_ns[] = { 41708375, 41666667, 40000000, 33366700, 20000000, 16683350 };
    dev_playlist_t *pl;
    long long ns = 0;
    dev_lock();
    pl = dev_current_playlist();
    if (pl != NULL && dev_state.playing && pl->frame_rate >= 0 && pl->frame_rate <= 5)
        ns = frame_ns[pl->frame_rate];
    dev_unlock();
    if (ns > 0) {
        struct timespec ts = { 0, (long)ns };
        nanosleep(&ts, NULL);
    }
}

/* ---- media event times ---- */

JNIEXPORT void JNICALL PCE(addEventTime)(JNIEnv *env, jobject self, jlong t)
{
    dev_lock();
    if (dev_state.n_events < DEV_MAX_EVENTS)
        dev_state.events[dev_state.n_events++] = t;
    dev_unlock();
}

JNIEXPORT void JNICALL PCE(removeEventTime)(JNIEnv *env, jobject self, jlong t)
{
    int i;
    dev_lock();
    for (i = 0; i < dev_state.n_events; i++)
        if (dev_state.events[i] == t) {
            dev_state.events[i] = dev_state.events[--dev_state.n_events];
            break;
        }
    dev_unlock();
}

JNIEXPORT void JNICALL PCE(clearEventTime)(JNIEnv *env, jobject self)
{
    dev_lock();
    dev_state.n_events = 0;
    dev_unlock();
}

/* ---- skips ---- */

/* Jumps to the next (dir 1) or previous (dir -1) mark of the type; false when there is none. */
static jboolean skip_mark(JNIEnv *env, int type, int dir)
{
    dev_events_t q;
    dev_playlist_t *pl;
    long long pos, best = -1;
    int i;

    q.n = 0;
    dev_lock();
    pl = dev_current_playlist();
    if (pl != NULL && dev_state.playing) {
        pos = dev_position();
        for (i = 0; i < pl->n_marks; i++) {
            long long t = pl->marks[i].time;
            if (pl->marks[i].type != type)
                continue;
            if (dir > 0 && t > pos && (best < 0 || t < best))
                best = t;
            if (dir < 0 && t < pos && (best < 0 || t > best))
                best = t;
        }
        if (best >= 0)
            dev_jump_locked(&q, best);
    }
    dev_unlock();
    dev_flush(env, &q);
    return best >= 0;
}

JNIEXPORT jboolean JNICALL PCE(skipToNextEntryMark)(JNIEnv *env, jobject self)
{
    return skip_mark(env, DEV_MARK_ENTRY, 1);
}

JNIEXPORT jboolean JNICALL PCE(skipToNextLinkPoint)(JNIEnv *env, jobject self)
{
    return skip_mark(env, DEV_MARK_LINK, 1);
}

JNIEXPORT jboolean JNICALL PCE(skipToPrevEntryMark)(JNIEnv *env, jobject self)
{
    return skip_mark(env, DEV_MARK_ENTRY, -1);
}

JNIEXPORT jboolean JNICALL PCE(skipToPrevLinkPoint)(JNIEnv *env, jobject self)
{
    return skip_mark(env, DEV_MARK_LINK, -1);
}

static jboolean skip_to(JNIEnv *env, int mark, int item)
{
    dev_events_t q;
    dev_playlist_t *pl;
    jboolean ok = JNI_FALSE;

    q.n = 0;
    dev_lock();
    pl = dev_current_playlist();
    if (pl != NULL && dev_state.playing) {
        if (mark >= 0 && mark < pl->n_marks) {
            dev_jump_locked(&q, pl->marks[mark].time);
            ok = JNI_TRUE;
        }
        else if (item >= 0 && item < pl->n_items) {
            dev_jump_locked(&q, pl->items[item].start);
            ok = JNI_TRUE;
        }
    }
    dev_unlock();
    dev_flush(env, &q);
    return ok;
}

JNIEXPORT jboolean JNICALL PCE(skipToPlayListMark)(JNIEnv *env, jobject self, jint mark)
{
    return skip_to(env, mark, -1);
}

JNIEXPORT jboolean JNICALL PCE(skipToPlayListItem)(JNIEnv *env, jobject self, jint item)
{
    return skip_to(env, -1, item);
}

/* A playlist is accessible when it is on the disc and, within a title, in the title's list. */
JNIEXPORT jboolean JNICALL PCE(accessiblePlayList)(JNIEnv *env, jobject self, jint id)
{
    dev_title_t *t;
    jboolean ok;
    int i;
    dev_lock();
    ok = dev_find_playlist(id) != NULL;
    t = dev_find_title(dev_state.title);
    if (ok && t != NULL) {
        ok = JNI_FALSE;
        for (i = 0; i < t->n_playlists; i++)
            if (t->playlists[i] == id)
                ok = JNI_TRUE;
    }
    dev_unlock();
    return ok;
}

JNIEXPORT void JNICALL PCE(setAutoplayPlayList)(JNIEnv *env, jobject self, jint id, jint item)
{
    dev_lock();
    dev_state.autoplay_playlist = id;
    dev_state.autoplay_item = item;
    dev_unlock();
}

/* ---- streams ---- */

static jintArray numbers(JNIEnv *env, const dev_stream_t *s, int n)
{
    jint v[DEV_MAX_STREAMS];
    jintArray a = (*env)->NewIntArray(env, n);
    int i;
    for (i = 0; i < n; i++)
        v[i] = s[i].number;
    if (a != NULL)
        (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

static jobjectArray langs(JNIEnv *env, const dev_stream_t *s, int n)
{
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, str, NULL);
    int i;
    for (i = 0; a != NULL && i < n; i++) {
        jstring l = (*env)->NewStringUTF(env, s[i].lang);
        (*env)->SetObjectArrayElement(env, a, i, l);
        (*env)->DeleteLocalRef(env, l);
    }
    return a;
}

/* Which stream table of the current playlist: 0 primary audio, 1 secondary audio, 2 subtitles. */
static const dev_stream_t *table(int kind, int *n)
{
    return dev_streams(dev_state.playing ? dev_current_playlist() : NULL, kind, n);
}

static int *current(int kind)
{
    return kind == 0 ? &dev_state.audio : kind == 1 ? &dev_state.audio2 : &dev_state.subtitle;
}

static jintArray all_numbers(JNIEnv *env, int kind)
{
    const dev_stream_t *s;
    jintArray a;
    int n;
    dev_lock();
    s = table(kind, &n);
    a = numbers(env, s, n);
    dev_unlock();
    return a;
}

static jobjectArray all_langs(JNIEnv *env, int kind)
{
    const dev_stream_t *s;
    jobjectArray a;
    int n;
    dev_lock();
    s = table(kind, &n);
    a = langs(env, s, n);
    dev_unlock();
    return a;
}

static jstring current_lang(JNIEnv *env, int kind)
{
    const dev_stream_t *s;
    int n, cur;
    char l[4] = "";
    dev_lock();
    s = table(kind, &n);
    cur = *current(kind);
    if (cur >= 1 && cur <= n)
        memcpy(l, s[cur - 1].lang, 4);
    dev_unlock();
    return l[0] ? (*env)->NewStringUTF(env, l) : NULL;
}

/* Lock held: records the choice in the state and the PSRs, and queues the media select event. */
static void selected(dev_events_t *q, int kind, int number)
{
    *current(kind) = number;
    if (kind == 0)
        dev_state.psr[1] = number;
    else if (kind == 1)
        dev_state.psr[14] = (dev_state.psr[14] & ~0xffu) | number;
    else
        dev_state.psr[2] = (dev_state.psr[2] & 0x80000000u) | number;
    if (dev_state.playing)
        dev_queue(q, NULL, "postMediaSelectEvent", "(IIIII)V", dev_state.item, -1,
                  kind == 0 ? number : -1, kind == 1 ? number : -1, kind == 2 ? number : -1);
}

/*
 * While a playlist plays the number must be one of its streams; with none playing the number is
 * kept in the register (up to max) and checked when the next playlist starts.
 */
static jboolean select_number(JNIEnv *env, int kind, int number, int max)
{
    dev_events_t q;
    int n, ok;
    q.n = 0;
    dev_lock();
    table(kind, &n);
    ok = dev_state.playing ? (number >= 1 && number <= n) : (number >= 1 && number <= max);
    if (ok)
        selected(&q, kind, number);
    dev_unlock();
    dev_flush(env, &q);
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jboolean select_lang(JNIEnv *env, int kind, jstring lang)
{
    dev_events_t q;
    const dev_stream_t *s;
    const char *l;
    int n, i, found = 0;

    if (lang == NULL)
        return JNI_FALSE;
    l = (*env)->GetStringUTFChars(env, lang, NULL);
    q.n = 0;
    dev_lock();
    s = table(kind, &n);
    for (i = 0; i < n && !found; i++)
        if (strcmp(s[i].lang, l) == 0) {
            selected(&q, kind, s[i].number);
            found = 1;
        }
    dev_unlock();
    (*env)->ReleaseStringUTFChars(env, lang, l);
    dev_flush(env, &q);
    return found ? JNI_TRUE : JNI_FALSE;
}

/* Selects the stream in the language the player prefers (PSR 16 / 17), else the first one. */
static jstring select_default(JNIEnv *env, int kind)
{
    dev_events_t q;
    const dev_stream_t *s;
    int n, number;
    char l[4] = "";

    q.n = 0;
    dev_lock();
    s = table(kind, &n);
    number = dev_choose_stream(s, n, 0, dev_state.psr[kind == 2 ? 17 : 16], 0);
    if (number > 0) {
        selected(&q, kind, number);
        memcpy(l, s[number - 1].lang, 4);
    }
    dev_unlock();
    dev_flush(env, &q);
    return l[0] ? (*env)->NewStringUTF(env, l) : NULL;
}

JNIEXPORT jint JNICALL PCE(getPrimaryAudioStream)(JNIEnv *env, jobject self) { return dev_state.audio; }
JNIEXPORT jint JNICALL PCE(getSecondaryAudioStream)(JNIEnv *env, jobject self) { return dev_state.audio2; }
JNIEXPORT jint JNICALL PCE(getSubtitleStream)(JNIEnv *env, jobject self) { return dev_state.subtitle; }

JNIEXPORT jintArray JNICALL PCE(getAllPrimaryAudioStreams)(JNIEnv *env, jobject self) { return all_numbers(env, 0); }
JNIEXPORT jintArray JNICALL PCE(getAllSecondaryAudioStreams)(JNIEnv *env, jobject self) { return all_numbers(env, 1); }
JNIEXPORT jintArray JNICALL PCE(getAllSubtitleStreams)(JNIEnv *env, jobject self) { return all_numbers(env, 2); }

JNIEXPORT jstring JNICALL PCE(getPrimaryAudioLang)(JNIEnv *env, jobject self) { return current_lang(env, 0); }
JNIEXPORT jstring JNICALL PCE(getSecondaryAudioLang)(JNIEnv *env, jobject self) { return current_lang(env, 1); }
JNIEXPORT jstring JNICALL PCE(getSubtitleLang)(JNIEnv *env, jobject self) { return current_lang(env, 2); }

JNIEXPORT jobjectArray JNICALL PCE(getAllPrimaryAudioLangs)(JNIEnv *env, jobject self) { return all_langs(env, 0); }
JNIEXPORT jobjectArray JNICALL PCE(getAllSecondaryAudioLangs)(JNIEnv *env, jobject self) { return all_langs(env, 1); }
JNIEXPORT jobjectArray JNICALL PCE(getAllSubtitleLangs)(JNIEnv *env, jobject self) { return all_langs(env, 2); }

JNIEXPORT jboolean JNICALL PCE(setPrimaryAudioStream)(JNIEnv *env, jobject self, jint id) { return select_number(env, 0, id, 32); }
JNIEXPORT jboolean JNICALL PCE(setSecondaryAudioStream)(JNIEnv *env, jobject self, jint id) { return select_number(env, 1, id, 32); }
JNIEXPORT jboolean JNICALL PCE(setSubtitleStream)(JNIEnv *env, jobject self, jint id) { return select_number(env, 2, id, 255); }

JNIEXPORT jboolean JNICALL PCE(setPrimaryAudioLang)(JNIEnv *env, jobject self, jstring l) { return select_lang(env, 0, l); }
JNIEXPORT jboolean JNICALL PCE(setSecondaryAudioLang)(JNIEnv *env, jobject self, jstring l) { return select_lang(env, 1, l); }
JNIEXPORT jboolean JNICALL PCE(setSubtitleLang)(JNIEnv *env, jobject self, jstring l) { return select_lang(env, 2, l); }

JNIEXPORT jstring JNICALL PCE(setPrimaryAudioDefaultLang)(JNIEnv *env, jobject self) { return select_default(env, 0); }
JNIEXPORT jstring JNICALL PCE(setSecondaryAudioDefaultLang)(JNIEnv *env, jobject self) { return select_default(env, 1); }
JNIEXPORT jstring JNICALL PCE(setSubtitleDefaultLang)(JNIEnv *env, jobject self) { return select_default(env, 2); }

/* coding type of the current subtitle stream: 0x90 graphics, 0x92 text; 0 when none */
JNIEXPORT jint JNICALL PCE(getSubtitleType)(JNIEnv *env, jobject self)
{
    const dev_stream_t *s;
    int n, type = 0;
    dev_lock();
    s = table(2, &n);
    if (dev_state.subtitle >= 1 && dev_state.subtitle <= n)
        type = s[dev_state.subtitle - 1].coding;
    dev_unlock();
    return type;
}

JNIEXPORT jint JNICALL PCE(getTextSTStyle)(JNIEnv *env, jobject self)
{
    return dev_state.textst_style;
}

/* only a text subtitle stream has styles, numbered from 0 */
JNIEXPORT jboolean JNICALL PCE(setTextSTStyle)(JNIEnv *env, jobject self, jint id)
{
    const dev_stream_t *s;
    int n, ok = 0;
    dev_lock();
    s = table(2, &n);
    if (dev_state.subtitle >= 1 && dev_state.subtitle <= n) {
        const dev_stream_t *st = &s[dev_state.subtitle - 1];
        ok = st->coding == 0x92 && id >= 0 && id < st->styles;
    }
    if (ok)
        dev_state.textst_style = id;
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PCE(getSubtitleDisp)(JNIEnv *env, jobject self)
{
    return dev_state.subtitle_disp ? JNI_TRUE : JNI_FALSE;
}

/* Turns the subtitle display on or off (PSR 2 bit 31); returns the state before the call. */
JNIEXPORT jboolean JNICALL PCE(setSubtitleDisp)(JNIEnv *env, jobject self, jboolean on)
{
    dev_events_t q;
    int before;
    q.n = 0;
    dev_lock();
    before = dev_state.subtitle_disp;
    dev_state.subtitle_disp = on ? 1 : 0;
    if (on)
        dev_state.psr[2] |= 0x80000000u;
    else
        dev_state.psr[2] &= ~0x80000000u;
    if (before != dev_state.subtitle_disp)
        dev_queue(&q, NULL, on ? "postSubtitleSelectedEvent" : "postSubtitleNotSelectedEvent", "()V");
    dev_unlock();
    dev_flush(env, &q);
    return before ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PCE(isPipSubtitleMode)(JNIEnv *env, jobject self)
{
    return dev_state.pip_subtitle ? JNI_TRUE : JNI_FALSE;
}

/* subtitles can follow the PiP video only while a PiP playlist plays */
JNIEXPORT jboolean JNICALL PCE(setPipSubtitleMode)(JNIEnv *env, jobject self, jboolean pip)
{
    dev_playlist_t *pl;
    int ok;
    dev_lock();
    pl = dev_current_playlist();
    ok = !pip || (pl != NULL && dev_state.playing && pl->pip);
    if (ok)
        dev_state.pip_subtitle = pip ? 1 : 0;
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- angles ---- */

JNIEXPORT jint JNICALL PCE(getAngle)(JNIEnv *env, jobject self)
{
    return dev_state.angle;
}

JNIEXPORT jint JNICALL PCE(getAllAngles)(JNIEnv *env, jobject self)
{
    dev_playlist_t *pl;
    int n;
    dev_lock();
    pl = dev_current_playlist();
    n = pl != NULL && dev_state.playing ? pl->angles : 0;
    dev_unlock();
    return n;
}

JNIEXPORT jboolean JNICALL PCE(setAngle)(JNIEnv *env, jobject self, jint n)
{
    dev_events_t q;
    int ok;
    q.n = 0;
    dev_lock();
    ok = n >= 1 && n <= PCE(getAllAngles)(env, self);
    if (ok && n != dev_state.angle) {
        dev_state.angle = n;
        dev_state.psr[3] = n;
        dev_queue(&q, NULL, "postAngleChangeEvent", "(I)V", n);
    }
    dev_unlock();
    dev_flush(env, &q);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- registers ---- */

JNIEXPORT jint JNICALL PCE(getPSR)(JNIEnv *env, jobject self, jint n)
{
    int v = -1;
    dev_lock();
    if (n >= 0 && n < DEV_NUM_PSR)
        v = (int)(n == 8 && dev_state.playing ? (unsigned int)dev_position() : dev_state.psr[n]);
    dev_unlock();
    return v;
}

JNIEXPORT jint JNICALL PCE(getGPR)(JNIEnv *env, jobject self, jint n)
{
    int v = -1;
    dev_lock();
    if (n >= 0 && n < DEV_NUM_GPR)
        v = (int)dev_state.gpr[n];
    dev_unlock();
    return v;
}

JNIEXPORT jboolean JNICALL PCE(setGPR)(JNIEnv *env, jobject self, jint n, jint value)
{
    if (n < 0 || n >= DEV_NUM_GPR)
        return JNI_FALSE;
    dev_lock();
    dev_state.gpr[n] = (unsigned int)value;
    dev_unlock();
    return JNI_TRUE;
}

/* bit n set: user operation n is masked by the current playlist */
JNIEXPORT jlong JNICALL PCE(getMaskedUOTable)(JNIEnv *env, jobject self)
{
    dev_playlist_t *pl;
    long long m;
    dev_lock();
    pl = dev_current_playlist();
    m = pl != NULL && dev_state.playing ? pl->uo_mask : 0;
    dev_unlock();
    return m;
}

/* ---- audio mixer: gain in dB and level 0..1 are two views of one setting, 0 dB = level 1 ---- */

#define MIN_DB (-96.0f)

static dev_mixer_t *mixer(int type)
{
    return type >= 0 && type < 3 ? &dev_state.mixer[type] : NULL;
}

JNIEXPORT void JNICALL PCE(setMixerMute)(JNIEnv *env, jobject self, jint type, jboolean mute)
{
    if (mixer(type))
        mixer(type)->mute = mute ? 1 : 0;
}

JNIEXPORT jboolean JNICALL PCE(getMixerMute)(JNIEnv *env, jobject self, jint type)
{
    return mixer(type) && mixer(type)->mute ? JNI_TRUE : JNI_FALSE;
}

/* returns the gain set: at most 0 dB, at least MIN_DB (silence) */
JNIEXPORT jfloat JNICALL PCE(setMixerGain)(JNIEnv *env, jobject self, jint type, jfloat db)
{
    dev_mixer_t *m = mixer(type);
    if (m == NULL)
        return 0.0f;
    if (db > 0.0f)
        db = 0.0f;
    if (db <= MIN_DB) {
        db = MIN_DB;
        m->level = 0.0f;
    }
    else
        m->level = powf(10.0f, db / 20.0f);
    m->gain_db = db;
    return db;
}

JNIEXPORT jfloat JNICALL PCE(getMixerGain)(JNIEnv *env, jobject self, jint type)
{
    return mixer(type) ? mixer(type)->gain_db : 0.0f;
}

/* returns the level set, within 0..1 */
JNIEXPORT jfloat JNICALL PCE(setMixerLevel)(JNIEnv *env, jobject self, jint type, jfloat level)
{
    dev_mixer_t *m = mixer(type);
    if (m == NULL)
        return 0.0f;
    if (level < 0.0f)
        level = 0.0f;
    if (level > 1.0f)
        level = 1.0f;
    m->level = level;
    m->gain_db = level > 0.0f ? 20.0f * log10f(level) : MIN_DB;
    if (m->gain_db < MIN_DB)
        m->gain_db = MIN_DB;
    return level;
}

JNIEXPORT jfloat JNICALL PCE(getMixerLevel)(JNIEnv *env, jobject self, jint type)
{
    return mixer(type) ? mixer(type)->level : 0.0f;
}

static float unit(float v)
{
    return v < -1.0f ? -1.0f : v > 1.0f ? 1.0f : v;
}

JNIEXPORT void JNICALL PCE(setMixerPanLR)(JNIEnv *env, jobject self, jint type, jfloat lr)
{
    if (mixer(type))
        mixer(type)->pan_lr = unit(lr);
}

JNIEXPORT jfloat JNICALL PCE(getMixerPanLR)(JNIEnv *env, jobject self, jint type)
{
    return mixer(type) ? mixer(type)->pan_lr : 0.0f;
}

JNIEXPORT void JNICALL PCE(setMixerPanFR)(JNIEnv *env, jobject self, jint type, jfloat fr)
{
    if (mixer(type))
        mixer(type)->pan_fr = unit(fr);
}

JNIEXPORT jfloat JNICALL PCE(getMixerPanFR)(JNIEnv *env, jobject self, jint type)
{
    return mixer(type) ? mixer(type)->pan_fr : 0.0f;
}

JNIEXPORT void JNICALL PCE(setMixerPanPosition)(JNIEnv *env, jobject self, jint type, jfloat x, jfloat y)
{
    if (mixer(type)) {
        mixer(type)->pan_lr = unit(x);
        mixer(type)->pan_fr = unit(y);
    }
}

JNIEXPORT void JNICALL PCE(setMixerMetadataOn)(JNIEnv *env, jobject self, jboolean on)
{
    dev_state.metadata_on = on ? 1 : 0;
}

JNIEXPORT jboolean JNICALL PCE(getMixerMetadataOn)(JNIEnv *env, jobject self)
{
    return dev_state.metadata_on ? JNI_TRUE : JNI_FALSE;
}

/* ---- PiP ---- */

JNIEXPORT void JNICALL PCE(setSecondaryVideoDisplay)(JNIEnv *env, jobject self, jboolean display)
{
    dev_lock();
    dev_state.video2_display = display ? 1 : 0;
    if (display)
        dev_state.psr[14] |= 0x80000000u;
    else
        dev_state.psr[14] &= ~0x80000000u;
    dev_unlock();
}

JNIEXPORT jboolean JNICALL PCE(getSecondaryVideoDisplay)(JNIEnv *env, jobject self)
{
    return dev_state.video2_display ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL PCE(setSecondaryVideoFullScreen)(JNIEnv *env, jobject self, jboolean fs)
{
    dev_state.video2_fullscreen = fs ? 1 : 0;
}

JNIEXPORT jboolean JNICALL PCE(getSecondaryVideoFullScreen)(JNIEnv *env, jobject self)
{
    return dev_state.video2_fullscreen ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PCE(isSecondaryVideoAsyncStream)(JNIEnv *env, jobject self, jint id)
{
    dev_playlist_t *pl;
    int async = 0;
    dev_lock();
    pl = dev_current_playlist();
    if (pl != NULL && dev_state.playing && id >= 1 && id <= pl->n_video2)
        async = pl->video2[id - 1].async;
    dev_unlock();
    return async ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PCE(isPipPlayList)(JNIEnv *env, jobject self, jint id)
{
    dev_playlist_t *pl;
    int pip;
    dev_lock();
    pl = dev_find_playlist(id);
    pip = pl != NULL && pl->pip;
    dev_unlock();
    return pip ? JNI_TRUE : JNI_FALSE;
}

/* like the other streams: checked against the PiP playlist playing, else kept for the next start */
JNIEXPORT jboolean JNICALL PCE(setSecondaryVideoStream)(JNIEnv *env, jobject self, jint id)
{
    dev_events_t q;
    dev_playlist_t *pl;
    int ok;
    q.n = 0;
    dev_lock();
    pl = dev_current_playlist();
    ok = dev_state.playing ? (pl->pip && id >= 1 && id <= pl->n_video2) : (id >= 1 && id <= 32);
    if (ok) {
        dev_state.video2 = id;
        dev_state.psr[14] = (dev_state.psr[14] & ~0xff00u) | (id << 8);
        if (dev_state.playing)
            dev_queue(&q, NULL, "postMediaSelectEvent", "(IIIII)V", dev_state.item, id, -1, -1, -1);
    }
    dev_unlock();
    dev_flush(env, &q);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL PCE(getSecondaryVideoStream)(JNIEnv *env, jobject self)
{
    return dev_state.video2;
}

/* ---- stereoscopic: aligned subtitles and graphics offset sequences ---- */

JNIEXPORT jint JNICALL PCE(getAlignedSubtitle)(JNIEnv *env, jobject self)
{
    return dev_state.aligned_subtitle;
}

/* the subtitle alignments of stereoscopic video: 0 (not aligned), 2 and 3 */
JNIEXPORT jboolean JNICALL PCE(setAlignedSubtitle)(JNIEnv *env, jobject self, jint id)
{
    int changed;
    if (id != 0 && id != 2 && id != 3)
        return JNI_FALSE;
    dev_lock();
    changed = id != dev_state.aligned_subtitle;
    dev_state.aligned_subtitle = id;
    dev_unlock();
    if (changed)
        dev_post(env, "postAlignedSubtitleChangeEvent", "(I)V", id);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL PCE(getGraphicsOffsetSequenceId)(JNIEnv *env, jobject self)
{
    return dev_state.offset_sequence;
}

/* offset sequence ids of a stereo stream run 0..31; 0xff is none */
JNIEXPORT jboolean JNICALL PCE(setGraphicsOffsetSequenceId)(JNIEnv *env, jobject self, jint id)
{
    int changed;
    if ((id < 0 || id > 31) && id != 0xff)
        return JNI_FALSE;
    dev_lock();
    changed = id != dev_state.offset_sequence;
    dev_state.offset_sequence = id;
    dev_unlock();
    if (changed)
        dev_post(env, "postGraphicsOffsetSequenceChangeEvent", "(I)V", id);
    return JNI_TRUE;
}
