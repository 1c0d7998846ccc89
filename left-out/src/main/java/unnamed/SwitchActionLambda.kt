/*
 * Runs one of two fixed actions on a history state, picked by the action code.
 */
package unnamed

internal class SwitchActionLambda(
    private val state: HistoryState,
    private val action: Int
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> {
                // With no entries nothing is posted; otherwise the newest entry is selected.
                val last = state.entries.lastOrNull()
                if (last != null) {
                    state.events.post(SelectEntryEvent(last))
                }
            }
            else -> {
                // Every code other than 0 hides, empties and collapses the state.
                state.isVisible.value = false
                state.entries.clear()
                state.isExpanded.value = false
            }
        }
    }
}
