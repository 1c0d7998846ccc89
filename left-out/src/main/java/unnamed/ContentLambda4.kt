/*
 * A two-argument function object that calls CoroutineRunner.h when kind is 0 and CoroutineRunner.i
 * otherwise, ignoring the flags argument.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class ContentLambda4(
    val state: sc5,
    val interpolator: ub8,
    val fontFamily: Int,
    val easing: Int,
    val kind: Int
) : Lambda<Unit>(2), Function2<r81, Int, Unit> {

    fun invokeContent(composer: r81, flags: Int) {
        if (kind == 0) {
            // The "or 1" sets the lowest bit, so a fontFamily of 4 reaches aca.d as 5.
            CoroutineRunner.h(state, interpolator, composer, aca.d(fontFamily or 1), easing)
        } else {
            CoroutineRunner.i(state, interpolator, composer, aca.d(fontFamily or 1), easing)
        }
    }

    override fun invoke(composer: r81, flags: Int) {
        invokeContent(composer, flags)
    }
}
