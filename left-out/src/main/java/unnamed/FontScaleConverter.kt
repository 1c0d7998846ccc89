/*
 * Converts between two parallel value tables by sending both directions through
 * Interpolation.lookupAndInterpolate, with the two arrays passed in opposite order for each
 * direction. The arrays are fixed at construction, and equality, hashing and toString all use
 * their contents rather than their identity.
 */
package unnamed

public class FontScaleConverter(
    private val fromSpValues: FloatArray,
    private val toDpValues: FloatArray
) : SpDpConverter {

    override fun convertSpToDp(sp: Float): Float {
        return Interpolation.lookupAndInterpolate(sp, toDpValues, fromSpValues)
    }

    override fun convertDpToSp(dp: Float): Float {
        return Interpolation.lookupAndInterpolate(dp, fromSpValues, toDpValues)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (other !is FontScaleConverter) {
            return false
        }

        // Two converters built from separate arrays with the same values are equal, which keeps
        // this consistent with the content-based hashCode.
        return fromSpValues.contentEquals(other.fromSpValues)
                && toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        return 31 * fromSpValues.contentHashCode() + toDpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
                "fromSpValues=" + fromSpValues.contentToString() +
                ", toDpValues=" + toDpValues.contentToString() +
                "}"
    }

    init {
        // Throws IllegalArgumentException for arrays of sizes 3 and 4, or for two empty arrays.
        require(fromSpValues.size == toDpValues.size && fromSpValues.size != 0) { "Array lengths must match and be nonzero" }
    }
}
