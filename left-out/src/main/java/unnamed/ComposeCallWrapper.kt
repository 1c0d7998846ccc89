/*
 * Stores the arguments of one BarComposable.render call so the call can be replayed later as a
 * function of a composer context and an int.
 */
package unnamed

class ComposeCallWrapper(
    private val
    owner: ColorSet,
    private val startTime: Long,
    private val endTime: Long,
    private val scale: Float,
    private val style: ContentStyle,
    private val content: Function3<*, *, *, *>,
    private val flags: Int,
    private val changed: Int
) : Function2<ComposeContext, Int, Unit> {


    override fun invoke(whiteComposer: ComposeContext, int: Int) {
        // The int argument is ignored, and the low bit is set on flags before
        // ComposeFlags.updateChanged processes it.
        BarComposable.render(this.owner, this.startTime, this.endTime, this.scale, this.style, this.content, whiteComposer, ComposeFlags.updateChanged(this.flags or 0x1), this.changed)

    }
}
