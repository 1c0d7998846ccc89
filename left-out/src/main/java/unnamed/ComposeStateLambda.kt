/*
 * Holds eleven arguments and two masks so that a call with only a composer can replay
 * block.render. The flags passed in are ignored. The first mask goes through aca.d and has bit 1
 * forced on, and the second goes through aca.d unchanged.
 */
package unnamed

class ComposeStateLambda(
    private val block: ComposeMeasureBlock,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    private val eighth: Any?,
    private val ninth: Any?,
    private val tenth: Any?,
    private val eleventh: Any?,
    private val changed: Int,
    private val changed1: Int,
) : (r81, Int) -> Unit {
    override fun invoke(
        composer: r81,
        flags: Int,
    ) {
        block.render(
            first,
            second,
            third,
            fourth,
            fifth,
            sixth,
            seventh,
            eighth,
            ninth,
            tenth,
            eleventh,
            composer,
            aca.d(changed) or 1,
            aca.d(changed1),
        )
    }
}
