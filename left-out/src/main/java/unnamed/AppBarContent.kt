/*
 * Renders one of three app bar pieces, chosen by kind, all wired to the same onClick. Kind 0 draws
 * a clickable text label, kind 1 an icon button with the top app bar action icon, and any other
 * kind an icon button with the video bar icon. invoke is the entry point: it casts its first
 * argument according to kind and hands the icon cases to iconButton. On every path, when the flags
 * masked with 0x51 equal 16 and the composer's B() is true, P() is called and nothing is drawn.
 */
package unnamed

class AppBarContent(
    private val onClick: () -> Unit,
    private val kind: Int,
) : (Any?, r81, Int) -> Unit {
    /**
     * kind 1 draws TopAppBarIcons.actionIcon and every other kind draws
     * VideoControlIcons.barButtonIcon. That includes kind 0 when this is called directly. Both go
     * through kx3.a with onClick.
     */
    fun iconButton(
        scope: cv6,
        composer: r81,
        flags: Int,
    ) {
        when (kind) {
            1 -> {
                if ((flags and 0x51) == 16) {
                    val impl = composer as w81
                    if (impl.B()) {
                        impl.P()
                        return
                    }
                }
                kx3.a(onClick, null, false, null, TopAppBarIcons.actionIcon, composer, 24576, 14)
            }
            else -> {
                if ((flags and 0x51) == 16) {
                    val impl = composer as w81
                    if (impl.B()) {
                        impl.P()
                        return
                    }
                }
                kx3.a(onClick, null, false, null, VideoControlIcons.barButtonIcon, composer, 24576, 14)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        first: Any?,
        second: r81,
        third: Int,
    ) {
        when (kind) {
            0 -> {
                first as hh4
                if ((third and 0x51) == 16 && (second as w81).B()) {
                    second.P()
                } else {
                    val text = CoroutineRunner.resolveString(R.string.ads_are_free, second)
                    val style = LabelStyle.regular
                    val color = AppTheme.colors(second).accent()
                    val width = androidx.compose.foundation.layout.d.a
                    val impl = second as w81
                    impl.U(-488611297)
                    val changed = impl.g(onClick)
                    var click = impl.K()
                    // A new ClickAction is built and passed to impl.g0 only when impl.g(onClick)
                    // is true or impl.K() returned the pb7.e marker. Otherwise the object from
                    // impl.K() is reused as the click handler.
                    if (changed || click === pb7.e) {
                        click = ClickAction(onClick, 17)
                        impl.g0(click)
                    }
                    impl.t(false)
                    // The label gets the resolved text, the accent color and LabelStyle.regular.
                    // Its modifier wraps the click handler with the values 24f and 16f.
                    ComposeMediaUtils.label(
                        text,
                        androidx.compose.foundation.layout.a.j(
                            androidx.compose.foundation.a.i(width, false, click as () -> Unit, 7),
                            24f,
                            16f,
                        ),
                        0,
                        color,
                        null,
                        style,
                        null,
                        impl,
                        196608,
                        84,
                    )
                }
            }
            1 -> iconButton(first as cv6, second, third)
            else -> iconButton(first as cv6, second, third)
        }
    }
}
