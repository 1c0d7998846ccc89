/* Stand-in for the app's libfaad: JNI shim for com.rennovel.audioToolbox.faad.FaadJni over Debian's libfaad (AAC to 16-bit PCM). */
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <neaacdec.h>

static jfieldID pointerField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "pointer", "J");
}

static NeAACDecHandle decoder(JNIEnv *env, jobject self) {
    return (NeAACDecHandle) (intptr_t) (*env)->GetLongField(env, self, pointerField(env, self));
}

/* Takes an AudioSpecificConfig (csd-0) or the first ADTS frame; returns the channel count of the PCM that
   decodeFrame gives, or -1 when neither opens. */
JNIEXPORT jint JNICALL Java_com_rennovel_audioToolbox_faad_FaadJni_init(JNIEnv *env, jobject self, jbyteArray aac, jint size) {
    unsigned long rate;
    unsigned char channels;
    NeAACDecHandle h = NeAACDecOpen();
    NeAACDecConfigurationPtr config = NeAACDecGetCurrentConfiguration(h);
    config->outputFormat = FAAD_FMT_16BIT;
    config->dontUpSampleImplicitSBR = 1; /* PCM at the track's own rate, as the caller takes it from the format */
    NeAACDecSetConfiguration(h, config);
    jbyte *buf = (*env)->GetByteArrayElements(env, aac, NULL);
    int ok = NeAACDecInit2(h, (unsigned char *) buf, size, &rate, &channels) >= 0
            || NeAACDecInit(h, (unsigned char *) buf, size, &rate, &channels) >= 0;
    (*env)->ReleaseByteArrayElements(env, aac, buf, JNI_ABORT);
    if (!ok) {
        NeAACDecClose(h);
        return -1;
    }
    (*env)->SetLongField(env, self, pointerField(env, self), (jlong) (intptr_t) h);
    return channels;
}

/* Decodes the access units in aac (one, or ADTS frames back to back) while output has room; returns the PCM bytes
   written to output, or -1 on a decoding error before any. */
JNIEXPORT jint JNICALL Java_com_rennovel_audioToolbox_faad_FaadJni_decodeFrame(
        JNIEnv *env, jobject self, jbyteArray aac, jint size, jbyteArray output) {
    NeAACDecFrameInfo info;
    jbyte *buf = (*env)->GetByteArrayElements(env, aac, NULL);
    jsize capacity = (*env)->GetArrayLength(env, output);
    jint used = 0, bytes = 0;
    while (used < size && bytes < capacity) {
        void *pcm = NeAACDecDecode(decoder(env, self), &info, (unsigned char *) buf + used, size - used);
        if (info.error != 0 || info.bytesconsumed == 0) {
            if (info.error != 0 && bytes == 0) bytes = -1;
            break;
        }
        used += info.bytesconsumed;
        jsize n = pcm == NULL ? 0 : (jsize) info.samples * 2;
        if (n > capacity - bytes) n = capacity - bytes;
        if (n > 0) (*env)->SetByteArrayRegion(env, output, bytes, n, (const jbyte *) pcm);
        bytes += n;
    }
    (*env)->ReleaseByteArrayElements(env, aac, buf, JNI_ABORT);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_faad_FaadJni_release(JNIEnv *env, jobject self) {
    NeAACDecHandle h = decoder(env, self);
    if (h == NULL) return;
    NeAACDecClose(h);
    (*env)->SetLongField(env, self, pointerField(env, self), 0);
}
