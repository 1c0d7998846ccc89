/*
 * Declares native AAC decoding calls; the faad library is loaded once, when this class is first
 * initialized.
 */
package com.rennovel.audioToolbox.faad

class FaadJni {
  companion object {
    init {
      System.loadLibrary("faad")
    }
  }

  private var pointer: Long = 0L

  external fun init(aacBuffer: ByteArray, bufferSize: Int): Int
  external fun decodeFrame(aacBuffer: ByteArray, aacBufferSize: Int, outputBuffer: ByteArray): Int
  external fun release()
}
