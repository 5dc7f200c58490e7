/*
 * Part of the device stand-in for the player hardware (see device.c): the natives of
 * com.draratro.bdjstack.ti.Database, the facts of the disc in the drive (dev_disc of device.h).
 */
#include <jni.h>
#include <string.h>

#include "device.h"

#define DB(name) Java_com_draratro_bdjstack_ti_Database_##name

JNIEXPORT jstring JNICALL DB(getDiscId)(JNIEnv *env, jobject self)
{
    char id[sizeof dev_disc.id];
    dev_lock();
    memcpy(id, dev_disc.id, sizeof id);
    dev_unlock();
    return (*env)->NewStringUTF(env, id);
}

/* The playlist is on the disc and not newer than the player's version (PSR 31 bits 0-15). */
JNIEXPORT jboolean JNICALL DB(checkPlayListVersion)(JNIEnv *env, jobject self, jint id)
{
    dev_playlist_t *pl;
    jboolean ok;
    dev_lock();
    pl = dev_find_playlist(id);
    ok = pl != NULL && (unsigned int)pl->version <= (dev_state.psr[31] & 0xffff);
    dev_unlock();
    return ok;
}

JNIEXPORT jint JNICALL DB(getPlayItemCount)(JNIEnv *env, jobject self, jint id)
{
    dev_playlist_t *pl;
    int n;
    dev_lock();
    pl = dev_find_playlist(id);
    n = pl != NULL ? pl->n_items : -1;
    dev_unlock();
    return n;
}

JNIEXPORT jobjectArray JNICALL DB(getStreamLanguages)(JNIEnv *env, jobject self, jint id,
                                                      jint kind)
{
    char langs[DEV_MAX_STREAMS][4];
    dev_playlist_t *pl;
    const dev_stream_t *s;
    jobjectArray a;
    jclass string;
    int i, n = 0;

    dev_lock();
    pl = dev_find_playlist(id);
    s = dev_streams(pl, kind, &n);
    for (i = 0; i < n; i++)
        memcpy(langs[i], s[i].lang, sizeof langs[i]);
    dev_unlock();
    if (pl == NULL)
        return NULL;

    string = (*env)->FindClass(env, "java/lang/String");
    a = (*env)->NewObjectArray(env, n, string, NULL);
    for (i = 0; a != NULL && i < n; i++) {
        jstring l = (*env)->NewStringUTF(env, langs[i]);
        (*env)->SetObjectArrayElement(env, a, i, l);
        (*env)->DeleteLocalRef(env, l);
    }
    return a;
}

JNIEXPORT jintArray JNICALL DB(getTitleNumbers)(JNIEnv *env, jobject self)
{
    jint v[DEV_MAX_TITLES];
    jintArray a;
    int i, n;
    dev_lock();
    n = dev_disc.n_titles;
    for (i = 0; i < n; i++)
        v[i] = dev_disc.titles[i].number;
    dev_unlock();
    a = (*env)->NewIntArray(env, n);
    if (a != NULL)
        (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}

JNIEXPORT jstring JNICALL DB(getTitleName)(JNIEnv *env, jobject self, jint number)
{
    char name[sizeof dev_disc.titles[0].name];
    dev_title_t *t;
    dev_lock();
    t = dev_find_title(number);
    if (t != NULL)
        memcpy(name, t->name, sizeof name);
    else
        name[0] = 0;
    dev_unlock();
    return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jintArray JNICALL DB(getTitlePlayLists)(JNIEnv *env, jobject self, jint number)
{
    jint v[DEV_MAX_TITLE_PL];
    jintArray a;
    dev_title_t *t;
    int i, n = 0;
    dev_lock();
    t = dev_find_title(number);
    if (t != NULL) {
        n = t->n_playlists;
        for (i = 0; i < n; i++)
            v[i] = t->playlists[i];
    }
    dev_unlock();
    if (t == NULL)
        return NULL;
    a = (*env)->NewIntArray(env, n);
    if (a != NULL)
        (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
}
