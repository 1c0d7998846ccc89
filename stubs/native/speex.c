/* Stand-in for the app's libspeex: JNI shim for com.rennovel.audioToolbox.speex.SpeexJni's resampler over Debian's libspeexdsp. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex_resampler.h>

typedef struct {
    SpeexResamplerState *resampler;
    int channels;
} Speex;

static jfieldID pointerField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "pointer", "J");
}

static Speex *speex(JNIEnv *env, jobject self) {
    return (Speex *) (intptr_t) (*env)->GetLongField(env, self, pointerField(env, self));
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_speex_SpeexJni_initResampler(
        JNIEnv *env, jobject self, jint sampleRate, jint targetSampleRate, jint quality, jint channels) {
    int err = 0;
    Speex *s = calloc(1, sizeof(Speex));
    s->channels = channels;
    s->resampler = speex_resampler_init(channels, sampleRate, targetSampleRate, quality, &err);
    speex_resampler_skip_zeros(s->resampler);
    (*env)->SetLongField(env, self, pointerField(env, self), (jlong) (intptr_t) s);
}

/* Sizes count 16-bit samples of all channels; returns the number written to output. */
JNIEXPORT jint JNICALL Java_com_rennovel_audioToolbox_speex_SpeexJni_resample(
        JNIEnv *env, jobject self, jshortArray input, jint inputSize, jshortArray output, jint outputSize) {
    Speex *s = speex(env, self);
    spx_uint32_t inFrames = inputSize / s->channels;
    spx_uint32_t outFrames = outputSize / s->channels;
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
    speex_resampler_process_interleaved_int(s->resampler, in, &inFrames, out, &outFrames);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, output, out, 0);
    return (jint) outFrames * s->channels;
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_speex_SpeexJni_releaseResampler(JNIEnv *env, jobject self) {
    Speex *s = speex(env, self);
    if (s == NULL) return;
    speex_resampler_destroy(s->resampler);
    free(s);
    (*env)->SetLongField(env, self, pointerField(env, self), 0);
}
