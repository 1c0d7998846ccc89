package unnamed

/**
 * Transform origin whose X and Y fractions are packed into one [Long].
 */
@JvmInline
value class TransformOrigin(val packedValue: Long) {
    /**
     * X sits in the high 32 bits and Y in the low 32 bits, each as raw float bits. Masking Y keeps
     * its sign bit out of the high half.
     */
    companion object {
        /**
         * [TransformOrigin] at the center, i.e. with the transform origin
         * represented by `0.5f`, `0.5f`.
         */
        val CENTER = TransformOrigin(
            (0.5f.toRawBits().toLong() shl 32) or (0.5f.toRawBits().toLong() and 0xffffffffL)
        )
    }

    /**
     * Returns the unpacked X value of a transform origin.
     */
    val pivotFractionX: Float
        get() = Float.fromBits((packedValue shr 32).toInt())

    /**
     * Returns the unpacked Y value of a transform origin.
     */
    val pivotFractionY: Float
        get() = Float.fromBits((packedValue and 0xffffffffL).toInt())

    /**
     * Prints the packed Long, not the two fractions.
     */
    override fun toString() = "TransformOrigin(packedValue=$packedValue)"
}
