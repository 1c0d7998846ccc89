/*
 * Stores the arguments for one LanguageItem call and replays them into LanguageItems.LanguageItem
 * each time the composer invokes this object.
 */
package unnamed

class ComposableInvoker(
    val modifier: UiModifier,
    val state: LanguageItemInfo,
    val enabled: Boolean,
    val selected: Boolean,
    val focused: Boolean,
    val onClick: () -> Unit,
    val flags: Int,
    val changedFlags: Int,
) : (UiComposer, Int) -> Unit {
    override fun invoke(composer: UiComposer, changed: Int) {
        // The caller's changed value is ignored. The stored flags, with bit 0 set (6 becomes 7),
        // go through updateChangedFlags instead.
        LanguageItems.LanguageItem(
            modifier,
            state,
            enabled,
            selected,
            focused,
            onClick,
            composer,
            ComposeFlags.updateChangedFlags(flags or 1),
            changedFlags
        )
    }

}
