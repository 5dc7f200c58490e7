/*
 * Part of the device stand-in for the player hardware (see device.c): the shared player state.
 * Every C file of stubs/device includes this header; the state lives in device.c.
 *
 * Units: times and positions are in 45 kHz ticks; stream numbers start at 1; "none" is 0xff for
 * audio and secondary video and 0xfff for subtitles; angles start at 1.
 *
 * Locking: take dev_lock() around reads and writes of dev_disc/dev_state, and never hold it while
 * calling into Java (collect what to post, unlock, then call).
 */
#ifndef DEVICE_H
#define DEVICE_H

#include <jni.h>
#include <pthread.h>

#define DEV_MAX_TITLES     32
#define DEV_MAX_PLAYLISTS  32
#define DEV_MAX_TITLE_PL   16
#define DEV_MAX_ITEMS      16
#define DEV_MAX_MARKS      32
#define DEV_MAX_STREAMS    16
#define DEV_MAX_EVENTS     64
#define DEV_NUM_PSR        128
#define DEV_NUM_GPR        4096

#define DEV_NO_AUDIO       0xff
#define DEV_NO_VIDEO       0xff
#define DEV_NO_SUBTITLE    0xfff

#define DEV_MARK_ENTRY     1
#define DEV_MARK_LINK      2

#define DEV_MIXER_PRIMARY   0
#define DEV_MIXER_SECONDARY 1
#define DEV_MIXER_OVERALL   2

/* ---- the disc (read from the disc file named in the agent options) ---- */

typedef struct {
    int  number;            /* stream number, from 1 */
    char lang[4];           /* ISO 639-2, e.g. "eng" */
    int  coding;            /* stream coding type, e.g. 0x80 LPCM, 0x81 AC-3, 0x90 PG, 0x92 text */
    int  async;             /* secondary video only: an asynchronous (out-of-mux) stream */
    int  styles;            /* text subtitles only: number of user styles */
} dev_stream_t;

typedef struct {
    int       id;           /* play item id, from 0 */
    char      clip[8];      /* clip name, e.g. "00001" */
    long long start;        /* start in the playlist time line (ticks) */
    long long duration;     /* ticks */
} dev_item_t;

typedef struct {
    int       id;           /* mark id, from 0 */
    int       type;         /* DEV_MARK_ENTRY or DEV_MARK_LINK */
    long long time;         /* position in the playlist time line (ticks) */
} dev_mark_t;

typedef struct {
    int          id;        /* playlist number, e.g. 1 for 00001.mpls */
    int          version;   /* 0x0100 / 0x0200 / 0x0240 */
    int          pip;       /* a PiP playlist (has secondary video) */
    int          angles;    /* number of angles, from 1 */
    int          frame_rate;/* 0:23.976 1:24 2:25 3:29.97 4:50 5:59.94 */
    int          video_format; /* video format code for VideoFormatControl */
    int          width, height;/* primary video size */
    int          s3d;       /* stereo video (MVC) */
    long long    uo_mask;   /* masked user operations */
    long long    duration;  /* ticks: sum of the play items */
    int          n_items;
    dev_item_t   items[DEV_MAX_ITEMS];
    int          n_marks;
    dev_mark_t   marks[DEV_MAX_MARKS];
    int          n_audio;
    dev_stream_t audio[DEV_MAX_STREAMS];     /* primary audio */
    int          n_audio2;
    dev_stream_t audio2[DEV_MAX_STREAMS];    /* secondary audio */
    int          n_subtitle;
    dev_stream_t subtitle[DEV_MAX_STREAMS];  /* PG and text subtitles */
    int          n_video2;
    dev_stream_t video2[DEV_MAX_STREAMS];    /* secondary (PiP) video */
} dev_playlist_t;

typedef struct {
    int  number;            /* title number: 0 top menu, 1.. titles, 0xffff first play */
    int  bdj;               /* 1: BD-J title, 0: HDMV */
    int  interactive;       /* 1: interactive title, 0: movie title */
    char name[64];
    int  n_playlists;
    int  playlists[DEV_MAX_TITLE_PL]; /* playlist ids; the first is the title's default */
} dev_title_t;

#define DEV_MAX_SOUNDS     128

typedef struct {
    int  id;                /* sound id in sound.bdmv, 0..127 */
    int  stereo;            /* 48 kHz 16 bit LPCM, 1 stereo, 0 mono */
    int  length;            /* bytes of sample data */
} dev_sound_t;

typedef struct {
    char           id[40];  /* disc id, 32 hex digits */
    char           org_id[12]; /* organisation id, 8 hex digits */
    int            n_titles;
    dev_title_t    titles[DEV_MAX_TITLES];
    int            n_playlists;
    dev_playlist_t playlists[DEV_MAX_PLAYLISTS];
    unsigned int   init_psr[DEV_NUM_PSR]; /* PSRs as the disc file sets them */
    int            aspect_ratio;     /* display aspect ratio code: 2 4:3, 3 16:9 */
    /* AACS facts: byte strings and their lengths */
    unsigned char  volume_id[16], pmsn[16], cert_id[6], binding_id[16];
    int            n_volume_id, n_pmsn, n_cert_id, n_binding_id;
    int            cacheable;
    int            n_sounds;
    dev_sound_t    sounds[DEV_MAX_SOUNDS]; /* the sounds of sound.bdmv */
} dev_disc_t;

/* ---- the player's current state ---- */

typedef struct {
    int   mute;
    float gain_db;          /* dB, 0 is unity */
    float level;            /* linear 0.0 .. 1.0 */
    float pan_lr;           /* -1.0 left .. 1.0 right */
    float pan_fr;           /* -1.0 rear .. 1.0 front */
} dev_mixer_t;

typedef struct {
    /* playback */
    int       title;        /* current title number, -1 none */
    int       playlist;     /* index into dev_disc.playlists of the current playlist, -1 none */
    int       item;         /* current play item id, -1 none */
    int       mark;         /* last mark reached, -1 none */
    int       playing;      /* 1 while a playlist is current (also when halted or at rate 0) */
    int       halted;       /* 1 when stopped without reset: position and ids kept, no progress */
    long long position;     /* ticks at pos_clock (use dev_position() for the current one) */
    long long pos_clock;    /* dev_now_ticks() when position was taken */
    float     rate;
    long long stop_position;/* ticks, -1 none */
    int       n_events;
    long long events[DEV_MAX_EVENTS]; /* media event times (ticks) */
    int       autoplay_playlist, autoplay_item;

    /* streams */
    int       audio;        /* primary audio, DEV_NO_AUDIO none */
    int       audio2;       /* secondary audio, DEV_NO_AUDIO none */
    int       subtitle;     /* DEV_NO_SUBTITLE none */
    int       subtitle_disp;
    int       textst_style;
    int       pip_subtitle; /* subtitle follows the PiP video */
    int       angle;        /* from 1 */
    int       video2;       /* secondary video, DEV_NO_VIDEO none */
    int       video2_display;
    int       video2_fullscreen;
    int       aligned_subtitle;
    int       offset_sequence; /* graphics offset sequence id */

    /* mixer */
    dev_mixer_t mixer[3];   /* DEV_MIXER_PRIMARY, _SECONDARY, _OVERALL */
    int       metadata_on;

    /* registers */
    unsigned int psr[DEV_NUM_PSR];
    unsigned int gpr[DEV_NUM_GPR];

    /* screen */
    int       screen_config;   /* configuration id: 1 1920x1080, 2 1280x720, 4 720x576, 5 720x480 */
    int       aspect_ratio;    /* screen aspect ratio code */
    int       keep_resolution;
    int       video_rect[4];   /* x, y, w, h in pixels */
    int       video_s3d, graphics_s3d, background_s3d; /* 0 2D, 1 one plane, 2 two planes */
    int       graphics_visible, background_visible;
    int       bg_red, bg_green, bg_blue;
    int       plane_offset;    /* graphics plane offset value */
    int       bg_left, bg_right;  /* surfaces shown on the background plane, -1 none */
    int       bg_view[4];      /* x, y, w, h of the image part shown */

    /* content protection */
    int       bdplus_status;
    int       bdplus_sent;     /* last value sent to the BD+ content code */
    unsigned int aacs_permission; /* AACS online permissions granted */
} dev_state_t;

extern dev_disc_t  dev_disc;
extern dev_state_t dev_state;
extern JavaVM     *dev_vm;

void dev_lock(void);     /* recursive */
void dev_unlock(void);

/* A JNIEnv for the calling thread; attaches it (as a daemon) if it is not a Java thread. */
JNIEnv *dev_env(void);

/* Calls a static void method; any exception it throws is printed and cleared. */
void dev_call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, ...);
/* Calls a static void method of PlaybackControlEngine, e.g. dev_post(env, "postStartEvent", "()V"). */
#define dev_post(env, ...) dev_call_static(env, NULL, __VA_ARGS__)

/* Lookups in the disc; NULL / -1 when absent. */
dev_playlist_t *dev_find_playlist(int id);
int             dev_playlist_index(int id);
dev_title_t    *dev_find_title(int number);
dev_playlist_t *dev_current_playlist(void);  /* NULL when none */
/* The playlist's streams of a kind (Database's numbering: 0 primary audio, 1 secondary audio,
   2 subtitles, 3 secondary video) and their count; NULL and 0 when pl is NULL. */
const dev_stream_t *dev_streams(const dev_playlist_t *pl, int kind, int *n);
/* The stream to play: current when it is one of the n, else the first in the preferred language
   (a PSR 16/17 code), else the first; none when n is 0. */
int dev_choose_stream(const dev_stream_t *s, int n, int current, unsigned int pref, int none);
/* Pixel size of a screen configuration id (screen.c). */
void dev_screen_size(int config, int *w, int *h);

/* Clock and position. */
long long dev_now_ticks(void);          /* monotonic clock in 45 kHz ticks */
long long dev_position(void);           /* current playlist position in ticks (lock held or not) */
void      dev_set_position(long long t);/* sets position now (lock held) */

/*
 * Starts the playlist with the given id at the given position (ticks), within the lock rules:
 * takes the lock itself and posts start/duration/play item/title events after releasing it.
 * Returns 0 when the playlist does not exist or is out of range. title is the title number to set
 * in dev_state (or -1 to keep it).
 */
int dev_start_playlist(JNIEnv *env, int id, long long at, int title);
/* Stops playback; posts the stop event when post is set. */
void dev_stop_playback(JNIEnv *env, int post);


/*
 * Events gathered under the lock and posted after it is released: dev_queue takes the class (NULL
 * for PlaybackControlEngine), the static method, its signature (arguments of types I, Z, J, F
 * only, returning V) and the arguments; dev_flush calls them in order and empties the queue.
 */
#define DEV_MAX_QUEUE 64
typedef struct {
    const char *cls, *name, *sig;
    int         n;
    jvalue      args[6];
} dev_event_t;
typedef struct {
    int         n;
    dev_event_t e[DEV_MAX_QUEUE];
} dev_events_t;

void dev_queue(dev_events_t *q, const char *cls, const char *name, const char *sig, ...);
void dev_flush(JNIEnv *env, dev_events_t *q);

/* Lock held: moves the position to t (a skip), queueing play item, mark and position events. */
void dev_jump_locked(dev_events_t *q, long long t);
/* Lock held: play item id at position t of the current playlist, -1 when none. */
int  dev_item_at(long long t);

/* The class the engine callbacks go to (PlaybackControlEngine as loaded); kept as a global ref. */
void dev_set_engine(JNIEnv *env, jclass cls);

#endif
