/*
 * Keeps an EdgeValues rectangle in rectState and reports its left, top, right and bottom as
 * insets, ignoring the DensityContext and HorizontalDirection arguments; setRect replaces the
 * stored rectangle.
 */
package unnamed

class ElementBounds(rect: EdgeValues, private val label: String) : InsetsSource {
    private val rectState: py5 = jf6.u(rect)

    /**
     * Reads rectState on every access, so each edge getter returns values from the latest setRect
     * call.
     */
    val rect: EdgeValues
        get() = rectState.value as EdgeValues

    override fun getLeft(layoutPlugin: DensityContext, direction: HorizontalDirection): Int = rect.left

    override fun getTop(layoutPlugin: DensityContext): Int = rect.top

    override fun getRight(layoutPlugin: DensityContext, direction: HorizontalDirection): Int = rect.right

    override fun getBottom(layoutPlugin: DensityContext): Int = rect.bottom

    fun setRect(rect: EdgeValues) {
        rectState.value = rect
    }

    override fun hashCode(): Int {
        return label.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other !is ElementBounds -> false
            else -> rect == other.rect
        }
    }

    override fun toString(): String {
        return "$label(left=${rect.left}, top=${rect.top}, right=${rect.right}, bottom=${rect.bottom})"
    }
}
