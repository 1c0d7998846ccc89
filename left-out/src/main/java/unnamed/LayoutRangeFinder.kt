/*
 * Finds the line range that ends before, or starts at or after, a text position. It maps positions
 * to lines through layoutResult and finds each line's ends through getLineBoundary. layoutResult
 * must be set before any lookup, or the lateinit read throws.
 */
package unnamed

class LayoutRangeFinder : LineRangeProvider() {
    lateinit var layoutResult: b68
    companion object {
        var instance: LayoutRangeFinder? = null
        val rtl = br6.Rtl
        val ltr = br6.Ltr
    }

    override fun getRangeBefore(textPosition: Int): IntArray? {
        if (text.length <= 0) return null
        if (textPosition <= 0) return null
        val line: Int
        if (textPosition > text.length) {
            line = layoutResult.f(text.length)
        } else {
            var currentLine = layoutResult.f(textPosition)
            // The line found is kept only if its end boundary plus one equals the position. For
            // example, position 10 with an end boundary of 9 keeps the line; otherwise the
            // previous line is used.
            if (getLineBoundary(currentLine, ltr) + 1 != textPosition) currentLine--
            line = currentLine
        }
        if (line < 0) return null
        return makeRange(getLineBoundary(line, rtl), getLineBoundary(line, ltr) + 1)
    }

    override fun getRangeAtOrAfter(textPosition: Int): IntArray? {
        if (text.length <= 0) return null
        if (textPosition >= text.length) return null
        val line: Int
        if (textPosition < 0) {
            line = layoutResult.f(0)
        } else {
            var currentLine = layoutResult.f(textPosition)
            // Steps to the next line unless the position sits exactly on this line's start
            // boundary.
            if (getLineBoundary(currentLine, rtl) != textPosition) currentLine++
            line = currentLine
        }
        if (line >= layoutResult.b.f) return null
        return makeRange(getLineBoundary(line, rtl), getLineBoundary(line, ltr) + 1)
    }

    fun getLineBoundary(line: Int, direction: br6): Int {
        val startOffset = layoutResult.j(line)
        if (direction != layoutResult.m(startOffset)) {
            return layoutResult.j(line)
        }
        return layoutResult.e(line, false) - 1
    }
}
