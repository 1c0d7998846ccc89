/*
 * Composable lambda that calls ClipPredicates.statefulContent with the stored state, ignoring the
 * incoming changedFlags.
 */
package unnamed

class StatefulContentLambda(
    @JvmField val state: FieldState,
    @JvmField val enabled: Boolean,
    @JvmField val changed: Int
) : (ComposerRef, Int) -> Unit {
    override fun invoke(composer: ComposerRef, changedFlags: Int) {
        // The stored changed value has its lowest bit set before being updated.
        ClipPredicates.statefulContent(state, enabled, composer, ChangedFlags.update(changed or 1))
    }
}
