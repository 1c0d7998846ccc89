/*
 * Declares native echo-cancellation and resampling calls backed by the speex library, which is
 * loaded when the class initializes. Callers supply the arrays and sizes.
 */
package com.rennovel.audioToolbox.speex

class SpeexJni() {
  companion object {
    init {
      System.loadLibrary("speex")
    }
  }

  private var pointer: Long = 0L

  external fun initAEC(sampleRate: Int, bufferSize: Int, tile: Int)
  external fun initResampler(sampleRate: Int, targetSampleRate: Int, quality: Int, channels: Int)
  external fun processAEC(mic: ShortArray, speaker: ShortArray, out: ShortArray)
  external fun releaseAEC()
  external fun releaseResampler()
  external fun resample(input: ShortArray, inputSize: Int, output: ShortArray, outputSize: Int): Int
}
