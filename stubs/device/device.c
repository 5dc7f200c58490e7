/*
 * Stand-in for the player hardware (a device: not rebuilt, a plain stand-in).
 * Loaded as a JVM agent (-agentpath:libbdjdevice.so=<disc file>); the JVM resolves the
 * stack's native methods in it.
 */
#include <jni.h>
#include <jvmti.h>

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved)
{
    return JNI_OK;
}
