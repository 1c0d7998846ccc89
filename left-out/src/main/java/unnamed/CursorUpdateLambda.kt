/*
 * Converts the selection end into a transformed offset and dispatches a cursor rectangle for it to
 * the consumer.
 */
package unnamed

/**
 * 把光标所在位置的区域交给 [consumer]；文本为空时使用一行默认文字高度的区域。
 */
class CursorUpdateLambda(
    private val consumer: SuspendListRunner,
    private val position: EditValue,
    private val layout: TextLayoutHolder,
    private val textStyle: TextLayoutResult2,
    private val scroller: OffsetMapper,
) : suspend (LaunchScope) -> Unit {

    override suspend fun invoke(scope: LaunchScope) {
        val delegate = layout.textDelegate
        val result = textStyle.result
        val length = scroller.toTransformed(TextRangeUtils.end(position.selection))
        // Offsets past the last character use that character's rectangle: with 5 characters,
        // offset 5 fails the first test and takes cursorRect(4).
        if (length < result.input.text.value.length) {
            consumer.dispatchAll(result.cursorRect(length))
        } else if (length != 0) {
            consumer.dispatchAll(result.cursorRect(length - 1))
        } else {
            // Empty text has no character to measure, so the rectangle starts at the origin, is 1
            // wide and is as tall as the low 32 bits of the packed default size.
            val size = TextSizes.defaultTextSize(delegate.style, delegate.density, delegate.fontResolver)
            consumer.dispatchAll(
                RequestTarget(
                    0f,
                    0f,
                    1f,
                    (size and 0xffffffffL).toInt().toFloat(),
                )
            )
        }
    }
}
