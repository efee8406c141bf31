/*
 * Stand-in for the native library "dotnote", which is not part of this
 * repository. It exports the two JNI functions that the Java code declares
 * and returns an empty string from each: nothing that the real library holds
 * is known or guessed here. With an empty password the app writes and reads
 * its own .dnt files and backups as plain zips.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_minobex_document_Dnt_GetPassword(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_minobex_util_StringEncrypter_GetIV4AES(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
