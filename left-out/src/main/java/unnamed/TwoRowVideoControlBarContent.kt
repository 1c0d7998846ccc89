/*
 * Draws three icon buttons one after another through kx3.a, each with its own click callback and a
 * modifier built with 40f. Each button's click handler is a ControlButtonClick tagged 0, 1 or 2.
 * It is created only when needed and otherwise taken from the composer. The first two buttons get
 * their enabled flag from the constructor and an icon from ControlBarIcon built with that same
 * flag. The third button is enabled exactly when thirdContent is non-null and always shows a fixed
 * icon.
 */
package unnamed

class TwoRowVideoControlBarContent(
    private val onFirstClick: () -> Unit,
    private val firstEnabled: Boolean,
    private val onSecondClick: () -> Unit,
    private val secondEnabled: Boolean,
    private val thirdContent: MediaSource?,
    private val onThirdClick: () -> Unit,
) : (cv6, r81, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: cv6,
        composer: r81,
        flags: Int,
    ) {
        // Nothing changed and the composer may skip this group
        if ((flags and 0x51) == 16 && (composer as w81).B()) {
            composer.P()
            return
        }
        val impl = composer as w81

        val firstModifier = androidx.compose.foundation.layout.d.f(pc5.b, 40f)
        // Every U call here is paired with t(false) once the click handler is settled.
        impl.U(-603762284)
        val firstChanged = impl.g(onFirstClick)
        var firstClick = impl.K()
        // A new handler is made and given to impl.g0 only when impl.g(onFirstClick) is true or
        // impl.K() returned pb7.e. Otherwise the object from impl.K() is reused. The second and
        // third buttons repeat this.
        if (firstChanged || firstClick === pb7.e) {
            firstClick = ControlButtonClick(onFirstClick, 0)
            impl.g0(firstClick)
        }
        impl.t(false)
        kx3.a(
            firstClick as () -> Unit,
            firstModifier,
            firstEnabled,
            null,
            ij3.o(impl, -550841996, ControlBarIcon(1, firstEnabled)),
            impl,
            24624,
            8,
        )

        val secondModifier = androidx.compose.foundation.layout.d.f(pc5.b, 40f)
        impl.U(-603761711)
        val secondChanged = impl.g(onSecondClick)
        var secondClick = impl.K()
        if (secondChanged || secondClick === pb7.e) {
            secondClick = ControlButtonClick(onSecondClick, 1)
            impl.g0(secondClick)
        }
        impl.t(false)
        kx3.a(
            secondClick as () -> Unit,
            secondModifier,
            secondEnabled,
            null,
            ij3.o(impl, -1530562467, ControlBarIcon(2, secondEnabled)),
            impl,
            24624,
            8,
        )

        val thirdModifier = androidx.compose.foundation.layout.d.f(pc5.b, 40f)
        // Unlike the first two buttons, this one's enabled state is derived, not passed in: a null
        // thirdContent disables it.
        val thirdEnabled = thirdContent != null
        impl.U(-603761056)
        val thirdChanged = impl.g(onThirdClick)
        var thirdClick = impl.K()
        if (thirdChanged || thirdClick === pb7.e) {
            thirdClick = ControlButtonClick(onThirdClick, 2)
            impl.g0(thirdClick)
        }
        impl.t(false)
        // The icon is the fixed VideoControlIcons.extraButtonIcon, not a ControlBarIcon, so it
        // does not change with thirdEnabled.
        kx3.a(
            thirdClick as () -> Unit,
            thirdModifier,
            thirdEnabled,
            null,
            VideoControlIcons.extraButtonIcon,
            impl,
            24624,
            8,
        )
    }
}
