/*
 * Wraps a call to colorContent with its captured arguments so it can be invoked again with a
 * composer, passing flags with bit 0 set through ComposeFlags.update.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ColorContentRestart(
    val timeMillis: Long,
    val content: sc5,
    val block: Function2<r81, Int, Unit>,
    val flags: Int,
) : Lambda<Unit>(2), Function2<r81, Int, Unit> {
    override fun invoke(composer: r81, changed: Int) {
        colorContent(timeMillis, content, block, composer, ComposeFlags.update(flags or 1))
    }
}
