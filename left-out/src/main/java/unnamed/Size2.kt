/*
 * Pairs a width and height Dimension with value equality. equals compares both fields. hashCode
 * combines them as 31 * hash(width) + hash(height), so equal sizes hash alike.
 */
package unnamed

class Size2 constructor(
  /** The width dimension. */
  val width: Dimension,

  /** The height dimension. */
  val height: Dimension,
) {

  companion object {
    val Zero: Size2 = Size2(width = ZeroSize, height = ZeroSize)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Size2) return false

    if (width != other.width) return false
    if (height != other.height) return false

    return true
  }

  override fun hashCode(): Int {
    var result = width.hashCode()
    result =
      31 * result + height.hashCode()
    return result
  }

  /**
   * Prints with the "Size" prefix, not the class name.
   */
  override fun toString() = "Size(width=$width, height=$height)"
}
