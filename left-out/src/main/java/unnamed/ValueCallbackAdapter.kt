/*
 * Forwards one argument to whatever callback valueState holds at call time, converting the
 * argument according to kind.
 */
package unnamed

import kotlin.Unit

class ValueCallbackAdapter(
    private val valueState: StateHolder<*>,
    private val kind: Int,
) : Function1<Any?, Any?> {

    override operator fun invoke(p1: Any?): Any? =
        when (kind) {
            // Kind 0 passes a Float and returns Unit, kind 1 returns the callback's Float, and any
            // other kind rewraps the raw Duration2 value.
            0 -> {
                val value = (p1 as Number).toFloat()
                (valueState.value as Function1<Float, Unit>).invoke(value)
                Unit
            }

            1 -> {
                val value = (p1 as Number).toFloat()
                (valueState.value as Function1<Float, Any?>).invoke(value) as Float
            }

            else -> {
                val value = (p1 as Duration2).rawValue
                (valueState.value as Function1<Duration2, Unit>).invoke(Duration2(value))
                Unit
            }
        }
}
