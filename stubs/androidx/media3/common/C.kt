// Stand-in for media3's C (androidx.media3:media3-common): the constants that the app and the player stand-in use.
package androidx.media3.common

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val RESULT_END_OF_INPUT = -1
    const val LENGTH_UNSET = -1L
    const val ENCODING_PCM_16BIT = 2
}
