/*
 * Part of the device stand-in for the player hardware (see device.c): title and playlist
 * selection, the natives of the title context's player (com.draratro.bdjstack.javax.media.content.service.Player).
 */
#include <jni.h>

#include "device.h"

/*
 * Selects title number on the device: the playback of the title before is stopped, the title
 * becomes current (PSR 4) and starts with its autoplay playlist (PlaybackControlEngine's
 * setAutoplayPlayList, when it is one of the title's) or else its first one; the change is
 * reported through PlaybackControlEngine.postTitleChangeEvent(title, playlist). False when the
 * disc has no such title.
 */
JNIEXPORT jboolean JNICALL
Java_com_draratro_bdjstack_javax_media_content_service_Player_selectTitle(JNIEnv *env, jclass cls,
                                                                          jint number)
{
    dev_title_t *t;
    dev_playlist_t *pl;
    long long at = 0;
    int playlist = -1, item, i, playing;

    dev_lock();
    t = dev_find_title(number);
    if (t == NULL) {
        dev_unlock();
        return JNI_FALSE;
    }
    if (t->n_playlists > 0)
        playlist = t->playlists[0];
    item = -1;
    for (i = 0; i < t->n_playlists; i++) {
        if (t->playlists[i] == dev_state.autoplay_playlist) {
            playlist = dev_state.autoplay_playlist;
            item = dev_state.autoplay_item;
        }
    }
    pl = dev_find_playlist(playlist);
    if (pl == NULL)
        playlist = -1;
    else if (item >= 0 && item < pl->n_items)
        at = pl->items[item].start;
    dev_state.autoplay_playlist = -1;
    dev_state.autoplay_item = -1;
    playing = dev_state.playing;
    dev_unlock();

    if (playing)
        dev_stop_playback(env, 1);

    dev_lock();
    dev_state.title = number;
    dev_state.psr[4] = number;
    dev_unlock();
    dev_post(env, "postTitleChangeEvent", "(II)V", number, playlist);

    if (playlist != -1)
        dev_start_playlist(env, playlist, at, number);
    return JNI_TRUE;
}

/*
 * Starts playlist id within the current title, at play item item (-1: at its start), the title
 * going on; an autoplay playlist set for a title selection is dropped. False when the disc has
 * no such playlist or item.
 */
JNIEXPORT jboolean JNICALL
Java_com_draratro_bdjstack_javax_media_content_service_Player_selectPlayList(JNIEnv *env, jclass cls,
                                                                             jint id, jint item)
{
    dev_playlist_t *pl;
    long long at = 0;

    dev_lock();
    dev_state.autoplay_playlist = -1;
    dev_state.autoplay_item = -1;
    pl = dev_find_playlist(id);
    if (pl != NULL && item >= pl->n_items)
        pl = NULL;
    else if (pl != NULL && item >= 0)
        at = pl->items[item].start;
    dev_unlock();
    return pl != NULL && dev_start_playlist(env, id, at, -1) ? JNI_TRUE : JNI_FALSE;
}
