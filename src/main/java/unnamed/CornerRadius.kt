package unnamed

import androidx.compose.ui.geometry.toStringAsFixed
import androidx.compose.ui.util.packFloats

@JvmField val ZeroInt: Int = 0

/**
 * Packed corner radius with zero for both the x and y radii.
 */
@JvmField val Zero: Long = packFloats(0.0f, 0.0f)

/** Returns true if both packed corner radii are equal. */
fun cornerRadiusEquals(cornerRadius: Long, other: Long): Boolean = cornerRadius == other

/** The radius value for the horizontal direction, stored in the upper 32 bits. */
fun xRadius(cornerRadius: Long): Float = Float.fromBits((cornerRadius shr 32).toInt())

/** The radius value for the vertical direction, stored in the lower 32 bits. */
fun yRadius(cornerRadius: Long): Float = Float.fromBits((cornerRadius and 0xffffffffL).toInt())

/**
 * For example, x=4f and y=4f print the circular form with one value, while x=4f and y=2f print the
 * elliptical form.
 */
fun cornerRadiusToString(cornerRadius: Long): String {
  // Float equality treats NaN radii as unequal and treats 0.0 and -0.0 as equal.
  return if (xRadius(cornerRadius) == yRadius(cornerRadius)) {
    "CornerRadius.circular(${xRadius(cornerRadius).toStringAsFixed(1)})"
  } else {
    "CornerRadius.elliptical(${xRadius(cornerRadius).toStringAsFixed(1)}, ${yRadius(cornerRadius).toStringAsFixed(1)})"
  }
}
