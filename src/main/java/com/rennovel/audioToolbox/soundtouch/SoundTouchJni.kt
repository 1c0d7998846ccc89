/*
 * Wraps native tempo, pitch and rate processing of 16-bit sample arrays, and each public method
 * forwards straight to one private external function. The soundtouch library loads with the class,
 * and the constructor calls nativeInit at once. Callers pass in arrays they own, and the Int
 * returned by processing and readAllBuffer comes back unchanged from native code.
 */
package com.rennovel.audioToolbox.soundtouch

class SoundTouchJni(tempo: Double, pitch: Double, rate: Double, sampleRate: Int, channels: Int) {

  companion object {
    init {
      System.loadLibrary("soundtouch")
    }
  }

  private var pointer = 0L

  /**
   * This runs during construction, so the native side gets the constructor's settings before any
   * other method can be called on the instance.
   */
  init {
    nativeInit(tempo, pitch, rate, sampleRate, channels)
  }

  private external fun
    nativeInit(tempo: Double, pitch: Double, rate: Double, sampleRate: Int, channels: Int)
  private external fun nativeUpdateParams(
    tempo: Double,
    pitch: Double,
    rate: Double,
    sampleRate: Int,
    channels: Int
  )
  private external fun nativeProcessing(byteInput: ShortArray, byteOutput: ShortArray): Int
  private external fun nativeFlush()
  private external fun nativeReadAllBuffer(byteOutput: ShortArray): Int
  private external fun nativeRelease()
  private external fun nativeSetPitch(pitch: Double)
  private external fun nativeSetPitchSemiTones(pitch: Double)
  private external fun nativeSetRate(rate: Double)
  private external fun nativeSetTempo(tempo: Double)
  private external fun nativeSetTempoChange(tempoChange: Double)
  private external fun nativeGetSampleRatio(): Double

  /**
   * All five settings go through one native call, with channel passed as the native channels
   * argument.
   */
  fun updateAudioParams(
    tempo: Double,
    pitch: Double,
    rate: Double,
    sampleRate: Int,
    channel: Int
  ) {
    nativeUpdateParams(tempo, pitch, rate, sampleRate, channel)
  }

  fun processing(input: ShortArray, out: ShortArray): Int {
    return nativeProcessing(input, out)
  }

  fun flush() = nativeFlush()

  fun readAllBuffer(out: ShortArray): Int {
    return nativeReadAllBuffer(out)
  }

  fun release() = nativeRelease()

  fun setPitch(pitch: Double) = nativeSetPitch(pitch)

  fun setPitchSemiTones(semiTones: Double) = nativeSetPitchSemiTones(semiTones)

  fun setRate(rate: Double) = nativeSetRate(rate)

  fun setTempo(tempo: Double) = nativeSetTempo(tempo)

  fun setTempoChange(tempoChange: Double) = nativeSetTempoChange(tempoChange)

  fun getSampleRatio(): Double = nativeGetSampleRatio()
}
