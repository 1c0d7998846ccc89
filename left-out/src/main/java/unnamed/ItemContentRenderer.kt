/*
 * Renders one of four fixed pieces of composable content, chosen by kind, when called as a
 * three-argument function with a scope, a composer and flags. invoke casts the arguments and
 * either draws kind 0's text itself or hands kinds 1, 2 and any other value to renderItem. Every
 * branch first masks flags with 0x51; a result of 16 together with the composer's B() returning
 * true leads to P() instead of drawing. The companion holds one shared instance per kind.
 */
package unnamed

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda

class ItemContentRenderer(val kind: Int) : Lambda<kotlin.Unit>(3), Function3<Any?, Any?, Any?, kotlin.Unit> {
    /**
     * Kinds 1 and 2 differ only in the string resource shown through ShowHeading; any other kind
     * draws a Label in the theme's label color with a modifier built from 24 and 16. Example:
     * flags 0x12 masks to 0x10 (16), so B() is consulted; flags 0x13 masks to 17 and goes straight
     * to drawing.
     */
    fun renderItem(scope: hh4, composer: r81, flags: Int) {
        when (kind) {
            1 -> {
                val normalized = flags and 0x51
                if (normalized == 16 && (composer as w81).B()) {
                    (composer as w81).P()
                } else {
                    ShowHeading(null, AppLanguageUtils.stringResource(2131886215, composer), composer, 0, 1)
                }
            }
            2 -> {
                val normalized = flags and 0x51
                if (normalized == 16 && (composer as w81).B()) {
                    (composer as w81).P()
                } else {
                    ShowHeading(null, AppLanguageUtils.stringResource(2131886214, composer), composer, 0, 1)
                }
            }
            else -> {
                val normalized = flags and 0x51
                if (normalized == 16 && (composer as w81).B()) {
                    (composer as w81).P()
                } else {
                    val text = AppLanguageUtils.stringResource(2131887375, composer)
                    val color = ThemeProvider.colors(composer).labelColor()
                    Label(
                        text,
                        androidx.compose.foundation.layout.a.j(androidx.compose.foundation.layout.d.a, 24, 16),
                        0,
                        color,
                        null,
                        null,
                        null,
                        composer,
                        0,
                        116,
                    )
                }
            }
        }
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            0 -> {
                val columnScope = p1 as ColumnScopeModifier
                val composer = p2 as r81
                val flags = p3 as Int
                val normalized = flags and 0x51
                val isPlain = normalized == 16
                val isSkipping = isPlain && (composer as w81).B()
                if (isSkipping) {
                    (composer as w81).P()
                } else {
                    // The string is uppercased before display, and its style is the theme's button
                    // style recolored with the resolved content color.
                    x58.b(
                        AppLanguageUtils.stringResource(2131887135, composer).uppercase(),
                        null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        styleWithColor(
                            ThemeProvider.typography(composer).buttonStyle,
                            resolveContentColor(ThemeProvider.colors(composer), composer),
                        ),
                        composer,
                        0,
                        0,
                        65534,
                    )
                }
            }
            1 -> renderItem(p1 as hh4, p2 as r81, p3 as Int)
            2 -> renderItem(p1 as hh4, p2 as r81, p3 as Int)
            else -> renderItem(p1 as hh4, p2 as r81, p3 as Int)
        }
    }

    /**
     * INSTANCE3 uses kind 3, which has no branch of its own and reaches renderItem's Label case.
     */
    companion object {
        @JvmField
        val INSTANCE = ItemContentRenderer(2)
        @JvmField
        val INSTANCE2 = ItemContentRenderer(1)
        @JvmField
        val INSTANCE3 = ItemContentRenderer(3)
        @JvmField
        val INSTANCE4 = ItemContentRenderer(0)
    }
}
