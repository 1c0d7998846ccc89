/*
 * Turns any transition scope into a 700 ms tween, handed to a library helper.
 */
package unnamed

import androidx.compose.animation.core.tween

internal object FadeTweenLambda : (TransitionScope) -> Any {
    override fun invoke(scope: TransitionScope): Any {
        return androidx.compose.animation.a.c(tween(durationMillis = 700))
    }
}
