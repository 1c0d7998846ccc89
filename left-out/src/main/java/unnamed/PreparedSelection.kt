/*
 * Every move method first clears cachedHorizontal and, on non-empty text, collapses the selection
 * to one computed offset through applySelection. Left and right moves map to logical next or
 * previous through isLtr, which reads the bidi run direction at the caret from the layout. Only
 * getOffsetByLines reads cachedHorizontal, so repeated vertical moves keep one x position while
 * any other move resets it. Offsets looked up in the layout are reported to offsetMapping through
 * recordRequested and recordOffset.
 */
package unnamed

import kotlin.ranges.coerceAtMost

/**
 * Cursor movement over a text. A selection packs its start in the high 32 bits and its end in
 * the low 32 bits.
 */
abstract class PreparedSelection(
    val text: TextContent,
    val initialSelection: Long,
    val layout: TextLayout?,
    val offsetMapping: OffsetTracker,
    val cachedHorizontal: CachedHorizontal
) {
    /**
     * Working selection; initialSelection stays unchanged so restoreSelection can recover its
     * start.
     */
    var selection: Long = initialSelection
    val preparedText: TextContent = text

    /**
     * The caret is the selection end, the low 32 bits: start 3 and end 7 pack as (3 shl 32) or 7,
     * giving 7. Each read also records the offset as requested.
     */
    val caretOffset: Int
        get() = (selection and 0xffffffffL).toInt().also { offsetMapping.recordRequested(it) }

    /**
     * Without a layout the direction counts as left-to-right.
     */
    val isLtr: Boolean
        get() = layout?.getBidiRunDirection(caretOffset) != BidiDirection.Rtl

    fun getOffsetByLines(layout: TextLayout, visualOffsets: Int): Int {
        val caret = caretOffset
        // The caret's x is captured only on the first vertical move, so later moves keep that
        // column across shorter lines.
        if (cachedHorizontal.value == null) {
            cachedHorizontal.value = layout.getCursorRect(caret).left
        }
        val lineIdx = layout.getLineForOffset(caret) + visualOffsets
        // Moving above the first line goes to offset 0; moving below the last goes to the text
        // length.
        if (lineIdx < 0) return 0
        if (lineIdx >= layout.multiParagraph.lineCount) return preparedText.text.length
        // One pixel above the line bottom keeps the hit test inside the target line.
        val maxHeight = layout.getLineBottom(lineIdx) - 1f
        val h = cachedHorizontal.value!!
        // When the remembered x lies at or past the line's trailing edge (right for LTR, left for
        // RTL), the line end is used instead of a hit test.
        val offset = if ((isLtr && h >= layout.getLineRight(lineIdx)) || (!isLtr && h <= layout.getLineLeft(lineIdx))) {
            layout.getLineEnd(lineIdx, true)
        } else {
            layout.getOffsetForPosition(SharedUtils.offsetOf(h, maxHeight)).also { offsetMapping.recordOffset(it) }
        }
        return offset
    }

    fun applySelection(start: Int, end: Int) {
        selection = TextRangeUtils.packRange(start, end)
    }

    /** Keeps the start of the initial selection and the end of the current one. */
    fun restoreSelection() {
        if (preparedText.text.isNotEmpty()) {
            // Example: initial selection 2..5 and current 8..8 give 2..8. Empty text leaves the
            // selection as it is.
            selection = TextRangeUtils.packRange((initialSelection shr 32).toInt(), (selection and 0xffffffffL).toInt())
        }
    }

    fun moveLeft() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToPreviousWord() else moveToNextWord()
    }

    fun moveRight() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToNextWord() else moveToPreviousWord()
    }

    fun moveToPreviousWord() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            // -1 means no boundary was found, and the selection is then left unchanged.
            val start = WordBoundaries.findPrecedingWordStart((selection and 0xffffffffL).toInt(), preparedText.text)
            if (start != -1) applySelection(start, start)
        }
    }

    fun moveToNextWord() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            val end = WordBoundaries.findFollowingWordStart((selection and 0xffffffffL).toInt(), preparedText.text)
            if (end != -1) applySelection(end, end)
        }
    }

    fun moveToNextCharacter() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            // Starts from the larger end of the selection, so a range collapses past its end.
            val pos = TextSelection.max(selection)
            var next = CharacterBoundaries.nextCharacterBoundary(pos, preparedText.text)
            // If the lookup returns the start position and the text end has not been reached, it
            // searches again from one past it.
            if (next == TextSelection.max(selection) && next != preparedText.text.length) {
                next = CharacterBoundaries.nextCharacterBoundary(next + 1, preparedText.text)
            }
            applySelection(next, next)
        }
    }

    fun moveToPreviousCharacter() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            val pos = TextSelection.min(selection)
            var prev = CharacterBoundaries.previousCharacterBoundary(pos, preparedText.text)
            // Mirror of the forward case: starts from the smaller end and, if stuck away from 0,
            // searches again from one before it.
            if (prev == TextSelection.min(selection) && prev != 0) {
                prev = CharacterBoundaries.previousCharacterBoundary(prev - 1, preparedText.text)
            }
            applySelection(prev, prev)
        }
    }

    val nextWordBoundary: Int?
        get() {
            return layout?.let {
                var start = caretOffset
                while (start < text.text.length) {
                    // Uses the low half of the packed boundary, the word end, and clamps the index
                    // to the last character. It scans forward until an end beyond start appears,
                    // otherwise the text length.
                    val end = (it.getWordBoundary(start.coerceAtMost(preparedText.text.length - 1)) and 0xffffffffL).toInt()
                    if (end > start) {
                        offsetMapping.recordOffset(end)
                        return@let end
                    }
                    ++start
                }
                text.text.length
            }
        }

    fun getPreviousWordBoundary(): Int? {
        return layout?.let {
            var i = caretOffset
            while (i > 0) {
                // Uses the high half, the word start, and walks back until a start below i
                // appears, otherwise 0.
                val value = (it.getWordBoundary(i.coerceAtMost(preparedText.text.length - 1)) shr 32).toInt()
                if (value < i) {
                    offsetMapping.recordOffset(value)
                    return@let value
                }
                --i
            }
            0
        }
    }

    fun moveToNextWordBoundary() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            nextWordBoundary?.let {
                applySelection(it, it)
            }
        }
    }

    fun moveToPreviousWordBoundary() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            getPreviousWordBoundary()?.let {
                applySelection(it, it)
            }
        }
    }

    fun moveLeftByWord() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToPreviousWordBoundary() else moveToNextWordBoundary()
    }

    fun moveRightByWord() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToNextWordBoundary() else moveToPreviousWordBoundary()
    }

    fun moveToLineLeftSide() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToLineStart() else moveToNextLineEnd()
    }

    fun moveToLineRightSide() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) if (isLtr) moveToNextLineEnd() else moveToLineStart()
    }

    fun moveToLineStart() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            lineStartOffset?.let {
                applySelection(it, it)
            }
        }
    }

    fun moveToNextLineEnd() {
        cachedHorizontal.value = null
        if (preparedText.text.isNotEmpty()) {
            lineEndOffset?.let {
                applySelection(it, it)
            }
        }
    }

    fun moveToLineEnd() {
        cachedHorizontal.value = null
        // Goes to the end of the whole text, not of the current line, and needs no layout.
        if (preparedText.text.isNotEmpty()) preparedText.text.length.let { applySelection(it, it) }
    }

    /**
     * Uses the smaller selection end, so a range goes to the start of the line holding its start.
     */
    val lineStartOffset: Int? get() = layout?.let {
        val requested = TextSelection.min(selection)
        offsetMapping.recordRequested(requested)
        val lineIdx = it.getLineForOffset(requested)
        val start = it.getLineStart(lineIdx)
        offsetMapping.recordOffset(start)
        start
    }

    /**
     * Uses the larger selection end, so a range goes to the end of the line holding its end.
     */
    val lineEndOffset: Int? get() = layout?.let {
        val requested = TextSelection.max(selection)
        offsetMapping.recordRequested(requested)
        val lineIdx = it.getLineForOffset(requested)
        val end = it.getLineEnd(lineIdx, true)
        offsetMapping.recordOffset(end)
        end
    }
}
