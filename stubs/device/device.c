/*
 * Stand-in for the player hardware (a device: not rebuilt, a plain stand-in).
 * Loaded as a JVM agent (-agentpath:libbdjdevice.so=<disc file>); the JVM resolves the
 * stack's native methods in it. This file keeps the player state (device.h), reads the disc
 * file, runs the playback clock on a device thread and posts the engine's callbacks.
 *
 * The disc file is plain text, one statement a line, '#' starts a comment (see sample.disc):
 *   disc <id> [<org id>]            psr <n> <value>            dar <2|3>
 *   aacs volume|pmsn|cert|binding <hex bytes>                  aacs cacheable <0|1>
 *   title <number> <bdj|hdmv> <movie|interactive> <pl,pl,...|-> [name]
 *   playlist <id> [version=] [pip=] [angles=] [rate=] [format=] [size=WxH] [s3d=] [uomask=]
 *   item <clip> <duration>          mark <entry|link> <time>
 *   audio|audio2 <lang> <coding>    subtitle <lang> <coding> [styles=]
 *   video2 <lang> <coding> [async=]   sound <id> <mono|stereo> <bytes>
 * item, mark and stream lines belong to the playlist above them. Times are 45 kHz ticks.
 *
 * Playback: the position advances with the rate while a playlist plays; a device thread checks
 * every 10 ms what was passed (play items, marks, media event times, the stop position, the end)
 * and posts PlaybackControlEngine's callbacks for it. Natives post the changes they make
 * themselves, in the calling thread, after releasing the lock.
 */
#define _XOPEN_SOURCE 700

#include <jni.h>
#include <jvmti.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

#include "device.h"

#define ENGINE "com/draratro/bdjstack/javax/media/controls/PlaybackControlEngine"

dev_disc_t  dev_disc;
dev_state_t dev_state;
JavaVM     *dev_vm;

static pthread_mutex_t lock;
static pthread_once_t  thread_once = PTHREAD_ONCE_INIT;
static jclass          engine_class;    /* global reference, taken on first use */

void dev_lock(void)   { pthread_mutex_lock(&lock); }
void dev_unlock(void) { pthread_mutex_unlock(&lock); }

JNIEnv *dev_env(void)
{
    JNIEnv *env = NULL;
    if ((*dev_vm)->GetEnv(dev_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED)
        (*dev_vm)->AttachCurrentThreadAsDaemon(dev_vm, (void **)&env, NULL);
    return env;
}

static jclass find_class(JNIEnv *env, const char *cls)
{
    if (cls == NULL || strcmp(cls, ENGINE) == 0) {
        if (engine_class == NULL) {
            jclass c = (*env)->FindClass(env, ENGINE);
            if (c == NULL)
                return NULL;
            engine_class = (*env)->NewGlobalRef(env, c);
            (*env)->DeleteLocalRef(env, c);
        }
        return engine_class;
    }
    return (*env)->FindClass(env, cls);
}

void dev_set_engine(JNIEnv *env, jclass cls)
{
    if (engine_class == NULL)
        engine_class = (*env)->NewGlobalRef(env, cls);
}

static void call_static_a(JNIEnv *env, const char *cls, const char *name, const char *sig,
                          const jvalue *args)
{
    jclass c = find_class(env, cls);
    jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    if (m != NULL)
        (*env)->CallStaticVoidMethodA(env, c, m, args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (c != NULL && c != engine_class)
        (*env)->DeleteLocalRef(env, c);
}

/* Reads the arguments named by sig ("(IJ)V": I, Z int; J long long; F double) into args. */
static int read_args(const char *sig, va_list ap, jvalue *args, int max)
{
    int n = 0;
    for (sig++; *sig && *sig != ')' && n < max; sig++, n++) {
        switch (*sig) {
        case 'J': args[n].j = va_arg(ap, long long); break;
        case 'F': args[n].f = (jfloat)va_arg(ap, double); break;
        case 'Z': args[n].z = (jboolean)va_arg(ap, int); break;
        default:  args[n].i = va_arg(ap, int); break;
        }
    }
    return n;
}

void dev_call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
    jvalue args[6];
    va_list ap;
    va_start(ap, sig);
    read_args(sig, ap, args, 6);
    va_end(ap);
    call_static_a(env, cls, name, sig, args);
}

void dev_queue(dev_events_t *q, const char *cls, const char *name, const char *sig, ...)
{
    dev_event_t *e;
    va_list ap;
    if (q->n >= DEV_MAX_QUEUE)
        return;
    e = &q->e[q->n++];
    e->cls = cls ? cls : ENGINE;
    e->name = name;
    e->sig = sig;
    va_start(ap, sig);
    e->n = read_args(sig, ap, e->args, 6);
    va_end(ap);
}

void dev_flush(JNIEnv *env, dev_events_t *q)
{
    int i;
    for (i = 0; i < q->n; i++)
        call_static_a(env, q->e[i].cls, q->e[i].name, q->e[i].sig, q->e[i].args);
    q->n = 0;
}

/* ---- disc lookups ---- */

int dev_playlist_index(int id)
{
    int i;
    for (i = 0; i < dev_disc.n_playlists; i++)
        if (dev_disc.playlists[i].id == id)
            return i;
    return -1;
}

dev_playlist_t *dev_find_playlist(int id)
{
    int i = dev_playlist_index(id);
    return i < 0 ? NULL : &dev_disc.playlists[i];
}

dev_title_t *dev_find_title(int number)
{
    int i;
    for (i = 0; i < dev_disc.n_titles; i++)
        if (dev_disc.titles[i].number == number)
            return &dev_disc.titles[i];
    return NULL;
}

dev_playlist_t *dev_current_playlist(void)
{
    return dev_state.playlist < 0 ? NULL : &dev_disc.playlists[dev_state.playlist];
}

const dev_stream_t *dev_streams(const dev_playlist_t *pl, int kind, int *n)
{
    *n = 0;
    if (pl == NULL)
        return NULL;
    switch (kind) {
    case 0: *n = pl->n_audio; return pl->audio;
    case 1: *n = pl->n_audio2; return pl->audio2;
    case 2: *n = pl->n_subtitle; return pl->subtitle;
    case 3: *n = pl->n_video2; return pl->video2;
    }
    return NULL;
}

/* ---- clock and position ---- */

long long dev_now_ticks(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 45000LL + (long long)ts.tv_nsec * 45 / 1000000;
}

static long long clamp_position(long long t)
{
    dev_playlist_t *pl = dev_current_playlist();
    if (t < 0)
        return 0;
    if (pl != NULL && t > pl->duration)
        return pl->duration;
    return t;
}

long long dev_position(void)
{
    long long t;
    dev_lock();
    t = dev_state.position;
    if (dev_state.playing && !dev_state.halted && dev_state.rate != 0.0f)
        t = clamp_position(t + (long long)((dev_now_ticks() - dev_state.pos_clock) * (double)dev_state.rate));
    dev_unlock();
    return t;
}

void dev_set_position(long long t)
{
    dev_state.position = clamp_position(t);
    dev_state.pos_clock = dev_now_ticks();
    dev_state.psr[8] = (unsigned int)dev_state.position;
}

int dev_item_at(long long t)
{
    dev_playlist_t *pl = dev_current_playlist();
    int i;
    if (pl == NULL || pl->n_items == 0)
        return -1;
    for (i = pl->n_items - 1; i > 0; i--)
        if (t >= pl->items[i].start)
            break;
    return pl->items[i].id;
}

static void set_item(dev_events_t *q, int item)
{
    if (item != dev_state.item) {
        dev_state.item = item;
        dev_state.psr[7] = item < 0 ? 0 : item;
        if (item >= 0)
            dev_queue(q, NULL, "postPlayItemEvent", "(I)V", item);
    }
}

static void set_mark(dev_events_t *q, int mark)
{
    dev_playlist_t *pl = dev_current_playlist();
    int i, chapter = 0;
    dev_state.mark = mark;
    for (i = 0; pl != NULL && i < pl->n_marks && i <= mark; i++)
        if (pl->marks[i].type == DEV_MARK_ENTRY)
            chapter++;
    if (chapter > 0)
        dev_state.psr[5] = chapter;
    dev_queue(q, NULL, "postPlayMarkEvent", "(I)V", mark);
}

/* Marks at exactly t: they are reached when playback starts or lands there. */
static void marks_at(dev_events_t *q, long long t)
{
    dev_playlist_t *pl = dev_current_playlist();
    int i;
    for (i = 0; pl != NULL && i < pl->n_marks; i++)
        if (pl->marks[i].time == t)
            set_mark(q, pl->marks[i].id);
}

void dev_jump_locked(dev_events_t *q, long long t)
{
    dev_set_position(t);
    set_item(q, dev_item_at(dev_state.position));
    marks_at(q, dev_state.position);
    dev_queue(q, NULL, "postMediaTimePositionEvent", "(J)V", dev_state.position);
}

/* true when x lies between from (excluded) and to (included), in the direction of play */
static int passed(long long x, long long from, long long to)
{
    return to > from ? (x > from && x <= to) : (x < from && x >= to);
}

/*
 * Lock held: playback moved from 'from' towards 'to'. Stops short at the stop position or the end
 * of the playlist, and queues what was passed in between.
 */
static void advance(dev_events_t *q, long long from, long long to)
{
    dev_playlist_t *pl = dev_current_playlist();
    int i, at_stop = 0, at_end = 0;

    if (pl == NULL || to == from)
        return;
    if (dev_state.stop_position >= 0 && passed(dev_state.stop_position, from, to)) {
        to = dev_state.stop_position;
        at_stop = 1;
    }
    if (to >= pl->duration && to > from) {
        to = pl->duration;
        at_end = !at_stop;
    }
    else if (to <= 0 && to < from) {
        to = 0;
        at_end = !at_stop;
    }
    dev_set_position(to);
    set_item(q, dev_item_at(to));
    for (i = 0; i < pl->n_marks; i++)
        if (passed(pl->marks[i].time, from, to))
            set_mark(q, pl->marks[i].id);
    for (i = 0; i < dev_state.n_events; i++)
        if (passed(dev_state.events[i], from, to))
            dev_queue(q, NULL, "postMediaTimeEvent", "(JJ)V", to, dev_state.events[i]);

    if (at_stop) {
        dev_state.stop_position = -1;
        dev_state.halted = 1;
        dev_queue(q, NULL, "stopAtTimeEvent", "()V");
    }
    else if (at_end) {
        dev_state.playing = 0;
        dev_state.halted = 0;
        dev_state.item = -1;
        if (pl->pip)
            dev_queue(q, NULL, "postPiPStatusEvent", "(Z)V", 0);
        dev_queue(q, NULL, "postEndOfMediaEvent", "()V");
    }
}

static void *device_thread(void *arg)
{
    JNIEnv *env = dev_env();
    dev_events_t q;
    struct timespec tick = { 0, 10000000L };

    q.n = 0;
    for (;;) {
        nanosleep(&tick, NULL);
        dev_lock();
        if (dev_state.playing && !dev_state.halted && dev_state.rate != 0.0f) {
            long long from = dev_state.position;
            long long to = dev_position();
            if (to != from)
                advance(&q, from, to);
            else
                dev_state.pos_clock = dev_now_ticks();
        }
        dev_unlock();
        if (q.n > 0)
            dev_flush(env, &q);
    }
    return NULL;
}

static void start_thread(void)
{
    pthread_t t;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &attr, device_thread, NULL);
    pthread_attr_destroy(&attr);
}

/* ---- stream choice when a playlist starts: kept if valid for it, else by language ---- */

static unsigned int lang_code(const char *lang)
{
    return ((unsigned char)lang[0] << 16) | ((unsigned char)lang[1] << 8) | (unsigned char)lang[2];
}

int dev_choose_stream(const dev_stream_t *s, int n, int current, unsigned int pref, int none)
{
    int i;
    if (n == 0)
        return none;
    if (current >= 1 && current <= n)
        return current;
    for (i = 0; i < n; i++)
        if (lang_code(s[i].lang) == pref)
            return s[i].number;
    return s[0].number;
}

static void start_locked(dev_events_t *q, int index, long long at, int title)
{
    dev_playlist_t *pl = &dev_disc.playlists[index];
    dev_playlist_t *old = dev_current_playlist();
    int had_subtitles = old != NULL && dev_state.playing ? old->n_subtitle > 0 : -1;
    int had_pip = old != NULL && dev_state.playing && old->pip;
    long long old_mask = old != NULL ? old->uo_mask : 0;
    int old_format = old != NULL ? old->video_format : -1;

    pthread_once(&thread_once, start_thread);

    dev_state.playlist = index;
    dev_state.playing = 1;
    dev_state.halted = 0;
    dev_state.rate = 1.0f;
    dev_state.stop_position = -1;
    dev_state.item = -1;
    dev_state.mark = -1;
    if (title >= 0) {
        dev_state.title = title;
        dev_state.psr[4] = title;
    }
    dev_state.psr[6] = pl->id;

    dev_state.audio = dev_choose_stream(pl->audio, pl->n_audio, dev_state.audio,
                                        dev_state.psr[16], DEV_NO_AUDIO);
    dev_state.audio2 = dev_choose_stream(pl->audio2, pl->n_audio2, dev_state.audio2,
                                         dev_state.psr[16], DEV_NO_AUDIO);
    dev_state.subtitle = dev_choose_stream(pl->subtitle, pl->n_subtitle, dev_state.subtitle,
                                           dev_state.psr[17], DEV_NO_SUBTITLE);
    dev_state.video2 = pl->pip ? dev_choose_stream(pl->video2, pl->n_video2, dev_state.video2, 0, DEV_NO_VIDEO)
                               : DEV_NO_VIDEO;
    if (dev_state.angle < 1 || dev_state.angle > pl->angles)
        dev_state.angle = 1;
    if (dev_state.subtitle == DEV_NO_SUBTITLE || pl->subtitle[dev_state.subtitle - 1].coding != 0x92)
        dev_state.textst_style = 0;
    dev_state.psr[1] = dev_state.audio;
    dev_state.psr[2] = (dev_state.psr[2] & 0x80000000u) | dev_state.subtitle;
    dev_state.psr[3] = dev_state.angle;
    dev_state.psr[14] = (dev_state.psr[14] & 0x80000000u) | (dev_state.video2 << 8) | dev_state.audio2;

    dev_queue(q, NULL, "postDurationEvent", "(J)V", pl->duration);
    dev_set_position(at);
    dev_queue(q, NULL, "postStartEvent", "()V");
    set_item(q, dev_item_at(dev_state.position));
    marks_at(q, dev_state.position);
    if (had_subtitles != (pl->n_subtitle > 0))
        dev_queue(q, NULL, pl->n_subtitle > 0 ? "postSubtitleAvailableEvent"
                                               : "postSubtitleNotAvailableEvent", "()V");
    if (pl->pip)
        dev_queue(q, NULL, "postPiPStatusEvent", "(Z)V", 1);
    else if (had_pip)
        dev_queue(q, NULL, "postPiPStatusEvent", "(Z)V", 0);
    if (pl->uo_mask != old_mask)
        dev_queue(q, NULL, "postUOMaskTableChangeEvent", "()V");
    if (pl->video_format != old_format)
        dev_queue(q, "com/draratro/bdjstack/javax/media/controls/VideoSystem",
                  "videoFormatChanged", "(I)V", pl->video_format);
}

int dev_start_playlist(JNIEnv *env, int id, long long at, int title)
{
    dev_events_t q;
    int index;

    q.n = 0;
    dev_lock();
    index = dev_playlist_index(id);
    if (index < 0 || at < 0 || at > dev_disc.playlists[index].duration) {
        dev_unlock();
        return 0;
    }
    start_locked(&q, index, at, title);
    dev_unlock();
    dev_flush(env, &q);
    return 1;
}

void dev_stop_playback(JNIEnv *env, int post)
{
    dev_events_t q;
    dev_playlist_t *pl;

    q.n = 0;
    dev_lock();
    pl = dev_current_playlist();
    if (dev_state.playing && pl != NULL && pl->pip)
        dev_queue(&q, NULL, "postPiPStatusEvent", "(Z)V", 0);
    dev_state.playing = 0;
    dev_state.halted = 0;
    dev_state.playlist = -1;
    dev_state.item = -1;
    dev_state.mark = -1;
    dev_state.stop_position = -1;
    dev_set_position(0);
    if (post)
        dev_queue(&q, NULL, "postStopEvent", "()V");
    dev_unlock();
    dev_flush(env, &q);
}

/* ---- the disc file ---- */

static long long num(const char *s)
{
    return s ? strtoll(s, NULL, 0) : 0;
}

static const char *opt(char **tok, int n, const char *key)
{
    size_t k = strlen(key);
    int i;
    for (i = 0; i < n; i++)
        if (strncmp(tok[i], key, k) == 0 && tok[i][k] == '=')
            return tok[i] + k + 1;
    return NULL;
}

static int hex_bytes(const char *s, unsigned char *out, int max)
{
    int n = 0;
    unsigned int b;
    while (s && n < max && sscanf(s, "%2x", &b) == 1) {
        out[n++] = (unsigned char)b;
        s += 2;
    }
    return n;
}

static void add_stream(dev_stream_t *s, int *n, char **tok, int ntok)
{
    dev_stream_t *st;
    if (*n >= DEV_MAX_STREAMS || ntok < 3)
        return;
    st = &s[*n];
    st->number = ++*n;
    snprintf(st->lang, sizeof st->lang, "%s", tok[1]);
    st->coding = (int)num(tok[2]);
    st->async = (int)num(opt(tok, ntok, "async"));
    st->styles = (int)num(opt(tok, ntok, "styles"));
}

static int load_disc(const char *path)
{
    FILE *f = fopen(path, "r");
    char line[512];
    dev_playlist_t *pl = NULL;
    int lineno = 0;

    if (f == NULL)
        return 0;
    while (fgets(line, sizeof line, f)) {
        char *tok[24], *p, *save = NULL;
        int n = 0;
        lineno++;
        if ((p = strchr(line, '#')) != NULL)
            *p = 0;
        for (p = strtok_r(line, " \t\r\n", &save); p && n < 24; p = strtok_r(NULL, " \t\r\n", &save))
            tok[n++] = p;
        if (n == 0)
            continue;

        if (strcmp(tok[0], "disc") == 0 && n >= 2) {
            snprintf(dev_disc.id, sizeof dev_disc.id, "%s", tok[1]);
            if (n >= 3)
                snprintf(dev_disc.org_id, sizeof dev_disc.org_id, "%s", tok[2]);
        }
        else if (strcmp(tok[0], "psr") == 0 && n >= 3 && num(tok[1]) >= 0 && num(tok[1]) < DEV_NUM_PSR)
            dev_disc.init_psr[num(tok[1])] = (unsigned int)num(tok[2]);
        else if (strcmp(tok[0], "dar") == 0 && n >= 2)
            dev_disc.aspect_ratio = (int)num(tok[1]);
        else if (strcmp(tok[0], "aacs") == 0 && n >= 3) {
            if (strcmp(tok[1], "volume") == 0)
                dev_disc.n_volume_id = hex_bytes(tok[2], dev_disc.volume_id, 16);
            else if (strcmp(tok[1], "pmsn") == 0)
                dev_disc.n_pmsn = hex_bytes(tok[2], dev_disc.pmsn, 16);
            else if (strcmp(tok[1], "cert") == 0)
                dev_disc.n_cert_id = hex_bytes(tok[2], dev_disc.cert_id, 6);
            else if (strcmp(tok[1], "binding") == 0)
                dev_disc.n_binding_id = hex_bytes(tok[2], dev_disc.binding_id, 16);
            else if (strcmp(tok[1], "cacheable") == 0)
                dev_disc.cacheable = (int)num(tok[2]);
        }
        else if (strcmp(tok[0], "title") == 0 && n >= 5 && dev_disc.n_titles < DEV_MAX_TITLES) {
            dev_title_t *t = &dev_disc.titles[dev_disc.n_titles++];
            char *s2 = NULL;
            int i;
            t->number = (int)num(tok[1]);
            t->bdj = strcmp(tok[2], "bdj") == 0;
            t->interactive = strcmp(tok[3], "interactive") == 0;
            if (strcmp(tok[4], "-") != 0)
                for (p = strtok_r(tok[4], ",", &s2); p && t->n_playlists < DEV_MAX_TITLE_PL;
                     p = strtok_r(NULL, ",", &s2))
                    t->playlists[t->n_playlists++] = (int)num(p);
            for (i = 5; i < n; i++) {
                size_t len = strlen(t->name);
                snprintf(t->name + len, sizeof t->name - len, "%s%s", i > 5 ? " " : "", tok[i]);
            }
        }
        else if (strcmp(tok[0], "playlist") == 0 && n >= 2 && dev_disc.n_playlists < DEV_MAX_PLAYLISTS) {
            const char *size = opt(tok, n, "size");
            pl = &dev_disc.playlists[dev_disc.n_playlists++];
            pl->id = (int)num(tok[1]);
            pl->version = opt(tok, n, "version") ? (int)num(opt(tok, n, "version")) : 0x0200;
            pl->pip = (int)num(opt(tok, n, "pip"));
            pl->angles = opt(tok, n, "angles") ? (int)num(opt(tok, n, "angles")) : 1;
            pl->frame_rate = (int)num(opt(tok, n, "rate"));
            pl->video_format = (int)num(opt(tok, n, "format"));
            pl->s3d = (int)num(opt(tok, n, "s3d"));
            pl->uo_mask = num(opt(tok, n, "uomask"));
            pl->width = 1920;
            pl->height = 1080;
            if (size != NULL)
                sscanf(size, "%dx%d", &pl->width, &pl->height);
        }
        else if (pl != NULL && strcmp(tok[0], "item") == 0 && n >= 3 && pl->n_items < DEV_MAX_ITEMS) {
            dev_item_t *it = &pl->items[pl->n_items];
            it->id = pl->n_items++;
            snprintf(it->clip, sizeof it->clip, "%s", tok[1]);
            it->start = pl->duration;
            it->duration = num(tok[2]);
            pl->duration += it->duration;
        }
        else if (pl != NULL && strcmp(tok[0], "mark") == 0 && n >= 3 && pl->n_marks < DEV_MAX_MARKS) {
            dev_mark_t *m = &pl->marks[pl->n_marks];
            m->id = pl->n_marks++;
            m->type = strcmp(tok[1], "link") == 0 ? DEV_MARK_LINK : DEV_MARK_ENTRY;
            m->time = num(tok[2]);
        }
        else if (pl != NULL && strcmp(tok[0], "audio") == 0)
            add_stream(pl->audio, &pl->n_audio, tok, n);
        else if (pl != NULL && strcmp(tok[0], "audio2") == 0)
            add_stream(pl->audio2, &pl->n_audio2, tok, n);
        else if (pl != NULL && strcmp(tok[0], "subtitle") == 0)
            add_stream(pl->subtitle, &pl->n_subtitle, tok, n);
        else if (pl != NULL && strcmp(tok[0], "video2") == 0)
            add_stream(pl->video2, &pl->n_video2, tok, n);
        else if (strcmp(tok[0], "sound") == 0 && n >= 4 && dev_disc.n_sounds < DEV_MAX_SOUNDS) {
            dev_sound_t *so = &dev_disc.sounds[dev_disc.n_sounds++];
            so->id = (int)num(tok[1]);
            so->stereo = strcmp(tok[2], "stereo") == 0;
            so->length = (int)num(tok[3]);
        }
        else
            fprintf(stderr, "bdjdevice: %s:%d: not understood: %s\n", path, lineno, tok[0]);
    }
    fclose(f);
    return 1;
}

static void init_state(void)
{
    int i;
    memcpy(dev_state.psr, dev_disc.init_psr, sizeof dev_state.psr);
    dev_state.title = -1;
    dev_state.playlist = -1;
    dev_state.item = -1;
    dev_state.mark = -1;
    dev_state.rate = 1.0f;
    dev_state.stop_position = -1;
    dev_state.autoplay_playlist = -1;
    dev_state.autoplay_item = -1;
    dev_state.audio = dev_state.psr[1] & 0xff;
    dev_state.audio2 = dev_state.psr[14] & 0xff;
    dev_state.video2 = (dev_state.psr[14] >> 8) & 0xff;
    dev_state.video2_display = (dev_state.psr[14] >> 31) & 1;
    dev_state.subtitle = dev_state.psr[2] & 0xfff;
    dev_state.subtitle_disp = (dev_state.psr[2] >> 31) & 1;
    dev_state.angle = dev_state.psr[3] ? (int)dev_state.psr[3] : 1;
    for (i = 0; i < 3; i++) {
        dev_state.mixer[i].level = 1.0f;
        dev_state.mixer[i].gain_db = 0.0f;
    }
    dev_state.aspect_ratio = dev_disc.aspect_ratio;
    dev_state.screen_config = 1;
    dev_state.video_rect[2] = 1920;
    dev_state.video_rect[3] = 1080;
    dev_state.graphics_visible = 1;
    dev_state.background_visible = 1;
    dev_state.bg_left = -1;
    dev_state.bg_right = -1;
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    pthread_mutexattr_t attr;

    dev_vm = vm;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attr);
    pthread_mutexattr_destroy(&attr);

    /* register defaults of a player without a disc; the disc file sets its own */
    dev_disc.init_psr[1] = DEV_NO_AUDIO;
    dev_disc.init_psr[2] = DEV_NO_SUBTITLE;
    dev_disc.init_psr[3] = 1;
    dev_disc.init_psr[4] = 0xffff;
    dev_disc.init_psr[5] = 0xffff;
    dev_disc.init_psr[14] = 0xffff;
    dev_disc.aspect_ratio = 3;

    if (options != NULL && *options != 0 && !load_disc(options)) {
        fprintf(stderr, "bdjdevice: cannot read disc file %s\n", options);
        return JNI_ERR;
    }
    init_state();
    return JNI_OK;
}
