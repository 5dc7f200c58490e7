/*
 * Part of the device stand-in for the player hardware (see device.c): content protection - the
 * BD+ status register and content code (StatusImpl) and AACS online (AACSOnline): the disc's
 * AACS facts, nonces and the permissions granted with them.
 */
#define _XOPEN_SOURCE 700

#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#include "device.h"

#define BDPLUS(name) Java_com_draratro_bdjstack_org_bluray_bdplus_StatusImpl_##name
#define AACS(name) Java_com_draratro_bdjstack_security_aacs_AACSOnline_##name

/* ---- BD+ ---- */

JNIEXPORT jint JNICALL BDPLUS(get)(JNIEnv *env, jobject self)
{
    return dev_state.bdplus_status;
}

JNIEXPORT void JNICALL BDPLUS(set)(JNIEnv *env, jobject self, jint value)
{
    dev_lock();
    dev_state.bdplus_status = value;
    dev_unlock();
}

/*
 * A message to the BD+ content code. The stand-in's content code takes the message as its new
 * status and reports it back to the stack, as the content code does when its status changes.
 */
JNIEXPORT void JNICALL BDPLUS(send)(JNIEnv *env, jobject self, jint value)
{
    dev_lock();
    dev_state.bdplus_sent = value;
    dev_state.bdplus_status = value;
    dev_unlock();
    dev_post(env, "postBdplusStatusEvent", "(I)V", value);
}

/* ---- AACS online ---- */

#define NONCE_SIZE 16
#define MAX_NONCES 8

/* nonces handed out, by index in the order they were made; cleared ones are free again */
static struct {
    int           used;
    unsigned char v[NONCE_SIZE];
} nonces[MAX_NONCES];

static jbyteArray bytes(JNIEnv *env, const unsigned char *b, int n)
{
    jbyteArray a;
    if (n == 0)
        return NULL;
    a = (*env)->NewByteArray(env, n);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
    return a;
}

JNIEXPORT jbyteArray JNICALL AACS(getContentCertID)(JNIEnv *env, jobject self)
{
    return bytes(env, dev_disc.cert_id, dev_disc.n_cert_id);
}

JNIEXPORT jbyteArray JNICALL AACS(getDeviceBindingID)(JNIEnv *env, jobject self)
{
    return bytes(env, dev_disc.binding_id, dev_disc.n_binding_id);
}

JNIEXPORT jbyteArray JNICALL AACS(getVolumeID)(JNIEnv *env, jobject self)
{
    return bytes(env, dev_disc.volume_id, dev_disc.n_volume_id);
}

JNIEXPORT jbyteArray JNICALL AACS(getPMSN)(JNIEnv *env, jobject self)
{
    return bytes(env, dev_disc.pmsn, dev_disc.n_pmsn);
}

/* a fresh random nonce in the first free slot; null when all slots are taken */
JNIEXPORT jbyteArray JNICALL AACS(getNonce)(JNIEnv *env, jobject self)
{
    unsigned char v[NONCE_SIZE];
    FILE *f = fopen("/dev/urandom", "rb");
    int i, ok = f != NULL && fread(v, 1, NONCE_SIZE, f) == NONCE_SIZE;

    if (f != NULL)
        fclose(f);
    if (!ok) {
        unsigned long long x = (unsigned long long)time(NULL) ^ (unsigned long long)dev_now_ticks();
        for (i = 0; i < NONCE_SIZE; i++) {
            x = x * 6364136223846793005ULL + 1442695040888963407ULL;
            v[i] = (unsigned char)(x >> 56);
        }
    }
    dev_lock();
    for (i = 0; i < MAX_NONCES && nonces[i].used; i++)
        ;
    if (i < MAX_NONCES) {
        nonces[i].used = 1;
        memcpy(nonces[i].v, v, NONCE_SIZE);
    }
    dev_unlock();
    return i < MAX_NONCES ? bytes(env, v, NONCE_SIZE) : NULL;
}

JNIEXPORT void JNICALL AACS(clearNonce)(JNIEnv *env, jobject self, jint index)
{
    dev_lock();
    if (index >= 0 && index < MAX_NONCES)
        nonces[index].used = 0;
    dev_unlock();
}

/* The permission bits are granted for a nonce the player handed out; the nonce is used up. */
JNIEXPORT jboolean JNICALL AACS(setPermission)(JNIEnv *env, jobject self, jbyteArray nonce, jint permission)
{
    unsigned char v[NONCE_SIZE];
    int i, ok = 0;

    if (nonce == NULL || (*env)->GetArrayLength(env, nonce) != NONCE_SIZE)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, nonce, 0, NONCE_SIZE, (jbyte *)v);
    dev_lock();
    for (i = 0; i < MAX_NONCES && !ok; i++)
        if (nonces[i].used && memcmp(nonces[i].v, v, NONCE_SIZE) == 0) {
            nonces[i].used = 0;
            dev_state.aacs_permission |= (unsigned int)permission;
            ok = 1;
        }
    dev_unlock();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL AACS(checkPermission)(JNIEnv *env, jobject self, jint permission)
{
    return permission != 0 && (dev_state.aacs_permission & (unsigned int)permission) == (unsigned int)permission
        ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL AACS(isCacheable)(JNIEnv *env, jobject self)
{
    return dev_disc.cacheable ? JNI_TRUE : JNI_FALSE;
}
