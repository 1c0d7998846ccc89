/*
 * A two-argument function with three shared instances. Kinds 0 and 1 read the arguments as a
 * composer and a changed number and compose a screen. Kind 2 reads them as a DI scope and
 * parameters and returns a new SharedState. render draws the safe mode content for kind 0 and the
 * theme content for any other kind.
 */
package unnamed

class ComposeSlotLambda2(val kind: Int) : (Any?, Any?) -> Any? {

    fun render(composer: UiComposer, changed: Int) {
        when (kind) {
            0 -> {
                // The same skip rule as elsewhere: only a masked value of 2 lets the composer
                // skip.
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                SafeModeScreen.SafeModeContent(null, null, composer, 0, 3)
            }
            else -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as UiComposerImpl
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd()
                        return
                    }
                }
                ThemeDefaults.ThemeContent(false, ThemeSlots.content, composer, 48, 1)
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                // The changed value arrives boxed as any Number, so it is narrowed with toInt.
                render(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            1 -> {
                render(p1 as UiComposer, (p2 as Number).toInt())
                return Unit
            }
            else -> {
                // The casts throw ClassCastException for other argument types, and each call
                // builds its own SharedState.
                val refreshState = p1 as DiScope
                val props = p2 as DiParameters
                return SharedState()
            }
        }
    }

    companion object {
        @JvmField
        val Instance0 = ComposeSlotLambda2(0)
        @JvmField
        val Instance1 = ComposeSlotLambda2(1)
        @JvmField
        val Instance2 = ComposeSlotLambda2(2)
    }
}
