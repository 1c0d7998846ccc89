package unnamed

/**
 * Text motion mode made of a font linearity value and a subpixel text positioning flag.
 */
class TextMotion(
    internal val subpixelTextPositioning: kotlin.Boolean,
    internal val linearity: Int
) {
    companion object {
        /**
         * Constructs a static [TextMotion].
         */
        val STATIC = TextMotion(
            linearity = 2,
            subpixelTextPositioning = false
        )

        /**
         * Constructs an animated [TextMotion].
         */
        val ANIMATED = TextMotion(
            linearity = 1,
            subpixelTextPositioning = true
        )
    }

    /**
     * Only the two fields are compared, so any instance with the same values equals a preset.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is TextMotion) return false
        return linearity == other.linearity && subpixelTextPositioning == other.subpixelTextPositioning
    }

    override fun hashCode(): kotlin.Int {
        // Example: STATIC hashes to 31 * 2 + false.hashCode().
        var result = linearity
        result = 31 * result + subpixelTextPositioning.hashCode()
        return result
    }

    /**
     * An instance that matches neither preset prints "Invalid".
     */
    override fun toString(): kotlin.String = when {
        this == STATIC -> "TextMotion.Static"
        this == ANIMATED -> "TextMotion.Animated"
        else -> "Invalid"
    }
}
