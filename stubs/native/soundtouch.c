/* Stand-in for the app's libsoundtouch: JNI shim for com.rennovel.audioToolbox.soundtouch.SoundTouchJni over Debian's libSoundTouchDll. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <SoundTouchDLL.h>

typedef struct {
    HANDLE st;
    int channels;
    double tempo;
    double rate;
} Touch;

static jfieldID pointerField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "pointer", "J");
}

static Touch *touch(JNIEnv *env, jobject self) {
    return (Touch *) (intptr_t) (*env)->GetLongField(env, self, pointerField(env, self));
}

/* A value of 0 leaves that setting at SoundTouch's default. */
static void apply(Touch *t, jdouble tempo, jdouble pitch, jdouble rate, jint sampleRate, jint channels) {
    soundtouch_setSampleRate(t->st, sampleRate);
    soundtouch_setChannels(t->st, channels);
    t->channels = channels;
    if (tempo > 0) { soundtouch_setTempo(t->st, tempo); t->tempo = tempo; }
    if (pitch > 0) soundtouch_setPitch(t->st, pitch);
    if (rate > 0) { soundtouch_setRate(t->st, rate); t->rate = rate; }
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeInit(
        JNIEnv *env, jobject self, jdouble tempo, jdouble pitch, jdouble rate, jint sampleRate, jint channels) {
    Touch *t = calloc(1, sizeof(Touch));
    t->st = soundtouch_createInstance();
    t->tempo = 1.0;
    t->rate = 1.0;
    apply(t, tempo, pitch, rate, sampleRate, channels);
    (*env)->SetLongField(env, self, pointerField(env, self), (jlong) (intptr_t) t);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeUpdateParams(
        JNIEnv *env, jobject self, jdouble tempo, jdouble pitch, jdouble rate, jint sampleRate, jint channels) {
    apply(touch(env, self), tempo, pitch, rate, sampleRate, channels);
}

static jint receive(JNIEnv *env, Touch *t, jshortArray output) {
    jsize capacity = (*env)->GetArrayLength(env, output) / t->channels;
    jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
    unsigned int frames = soundtouch_receiveSamples_i16(t->st, out, capacity);
    (*env)->ReleaseShortArrayElements(env, output, out, 0);
    return (jint) frames * t->channels;
}

/* Returns the number of 16-bit samples (all channels) written to output. */
JNIEXPORT jint JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeProcessing(
        JNIEnv *env, jobject self, jshortArray input, jshortArray output) {
    Touch *t = touch(env, self);
    jsize frames = (*env)->GetArrayLength(env, input) / t->channels;
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    soundtouch_putSamples_i16(t->st, in, frames);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    return receive(env, t, output);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeFlush(JNIEnv *env, jobject self) {
    soundtouch_flush(touch(env, self)->st);
}

JNIEXPORT jint JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeReadAllBuffer(
        JNIEnv *env, jobject self, jshortArray output) {
    return receive(env, touch(env, self), output);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeRelease(JNIEnv *env, jobject self) {
    Touch *t = touch(env, self);
    if (t == NULL) return;
    soundtouch_destroyInstance(t->st);
    free(t);
    (*env)->SetLongField(env, self, pointerField(env, self), 0);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeSetPitch(JNIEnv *env, jobject self, jdouble pitch) {
    soundtouch_setPitch(touch(env, self)->st, pitch);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeSetPitchSemiTones(JNIEnv *env, jobject self, jdouble pitch) {
    soundtouch_setPitchSemiTones(touch(env, self)->st, pitch);
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeSetRate(JNIEnv *env, jobject self, jdouble rate) {
    Touch *t = touch(env, self);
    soundtouch_setRate(t->st, rate);
    t->rate = rate;
}

JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeSetTempo(JNIEnv *env, jobject self, jdouble tempo) {
    Touch *t = touch(env, self);
    soundtouch_setTempo(t->st, tempo);
    t->tempo = tempo;
}

/* tempoChange is in percent: 25 makes it 1.25 times as fast. */
JNIEXPORT void JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeSetTempoChange(JNIEnv *env, jobject self, jdouble change) {
    Touch *t = touch(env, self);
    soundtouch_setTempoChange(t->st, change);
    t->tempo = 1.0 + change / 100.0;
}

/* Output samples per input sample. */
JNIEXPORT jdouble JNICALL Java_com_rennovel_audioToolbox_soundtouch_SoundTouchJni_nativeGetSampleRatio(JNIEnv *env, jobject self) {
    Touch *t = touch(env, self);
    return 1.0 / (t->tempo * t->rate);
}
