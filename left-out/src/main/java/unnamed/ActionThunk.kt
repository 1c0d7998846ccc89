/*
 * Kind 0 runs the wrapped value as a function and returns true; other kinds dispatch Dismissed
 * through its events and return that result.
 */
package unnamed

class ActionThunk(
    private val it: Any,
    private val kind: Int
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return when(kind) {
            0 -> {
                (it as Function0<Unit>).invoke()
                true
            }
            else -> {
                (it as DialogStateHolder).events.dispatch(DialogEvent.Dismissed)
            }
        }
    }
}
