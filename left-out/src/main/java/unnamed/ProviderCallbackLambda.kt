/*
 * Adapts a one-argument function into calls of a two-argument callback, with kind choosing how
 * invoke casts its argument. Kinds 0 and 1 expect a ContentSession, and every other kind expects a
 * Boolean, so an argument of the wrong type fails with ClassCastException.
 */
package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Forwards its argument to [callback]; what is forwarded depends on [kind].
 */
class ProviderCallbackLambda(
    private val callback: (Any, Any) -> Unit,
    private val kind: Int
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    fun ContentSession.dispatch() {
        when (kind) {
            0 -> {
                val duration = SessionMetrics.durationOf(this, false)
                callback(this, SessionDuration(duration))
                // Runs only after the callback returns, so the callback sees the session before it
                // is released.
                release()
            }
            else -> {
                val duration = SessionMetrics.durationOf(this, false)
                callback(this, SessionDuration(duration))
                release()
            }
        }
    }

    fun Boolean.dispatchFlag() {
        when (kind) {
            // Kinds 3 and 4 pass true as the second value, and any other kind that reaches here
            // passes false.
            3 -> callback(this, true)
            4 -> callback(this, true)
            else -> callback(this, false)
        }
    }

    override fun invoke(p1: Any?) = when (kind) {
        0 -> (p1 as ContentSession).dispatch()
        1 -> (p1 as ContentSession).dispatch()
        // Kind 2, a picked uri as audio, is in the build (ResultCallbackLambda).
        3 -> (p1 as Boolean).dispatchFlag()
        4 -> (p1 as Boolean).dispatchFlag()
        else -> (p1 as Boolean).dispatchFlag()
    }
}
