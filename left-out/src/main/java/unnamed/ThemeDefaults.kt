/*
 * Defines a light and a dark color set and two theme locals for text styles, and a
 * composable-style ThemeContent that wraps content in them. ThemeContent picks the color set from
 * the dark flag, provides the two styles taken from ThemeResources, and hands the colors and
 * content to ThemeContentLambda. Its dirty bits decide whether the body may be skipped, and a
 * restart block is registered with the same arguments so a later recomposition can call it again.
 */
package unnamed

import androidx.compose.ui.graphics.Color

object ThemeDefaults {
    @JvmField
    val lightColors =
        with(BrandColors) {
            ColorSchemes.light(
                primary,
                primary,
                secondary,
                background,
                surface,
                surface,
                surface,
                onBackground,
                onSurface,
                2120
            )
        }

    /**
     * Unlike lightColors, this set is built directly as ThemeColors rather than through
     * ColorSchemes.light.
     */
    @JvmField
    val darkColors =
        with(BrandColors) {
            ThemeColors(
                primary,
                primary,
                secondary,
                secondary,
                Color(4279374354L),
                Color(4279374354L),
                Color(4291782265L),
                BaseColors.black,
                BaseColors.black,
                BaseColors.white,
                BaseColors.white,
                BaseColors.black,
                false
            )
        }

    @JvmField
    val lightTextStyle = ThemeLocal(StyleFactories.primary)

    @JvmField
    val darkTextStyle = ThemeLocal(StyleFactories.secondary)

    fun ThemeContent(
        dark: Boolean,
        content: Function2<*, *, *>,
        composer: UiComposer?,
        changed: Int,
        defaults: Int
    ) {
        var isDark = dark
        val composerImpl = composer as UiComposerImpl
        composerImpl.startRestartGroup(1782200816)
        // bit 1 of defaults: dark uses its default value
        val darkDefaulted = defaults and 1
        // The low field of dirty records dark: 6 when it is defaulted, 4 when the composer saw it
        // change and 2 when it did not; if the caller already set those bits, they are kept.
        var dirty = when {
            darkDefaulted != 0 -> changed or 6
            changed and 0xe == 0 -> (if (composerImpl.changed(isDark)) 4 else 2) or changed
            else -> changed
        }
        // The next field records content the same way: 0x30 when defaulted, 32 when the instance
        // changed and 16 when it did not.
        if (defaults and 2 != 0) {
            dirty = dirty or 0x30
        } else if (changed and 0x70 == 0) {
            dirty = dirty or (if (composerImpl.changedInstance(content)) 32 else 16)
        }
        // 0x5b masks both parameter fields and bit 0. Only 18, that is 2 plus 16 with every other
        // masked bit clear, means both arguments are unchanged, and then a skipping composer jumps
        // to the group end.
        if (dirty and 0x5b == 18 && composerImpl.isSkipping()) {
            composerImpl.skipToGroupEnd()
        } else {
            // A defaulted dark argument means light theme.
            if (darkDefaulted != 0) {
                isDark = false
            }
            val colors = if (isDark) darkColors else lightColors
            val values = arrayOfNulls<ProvidedLocal>(2)
            val resources = ThemeResources.provider
            values[0] = lightTextStyle.provides((resources.value as ThemeResourceSet).primaryStyle())
            values[1] = darkTextStyle.provides((resources.value as ThemeResourceSet).secondaryStyle())
            RuntimeHelpers.provideLocals(
                values,
                ComposableLambdas.create(composerImpl, 332954928, ThemeContentLambda(12, colors, content)),
                composerImpl,
                56
            )
        }
        composerImpl.endRestartGroup()?.let {
            // The restart block receives the resolved isDark and the original changed and
            // defaults, so a recomposition redoes the same checks.
            it.updateBlock = ThemeRestartLambda(isDark, content, changed, defaults, 1)
        }
    }
}
