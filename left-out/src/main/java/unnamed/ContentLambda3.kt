/*
 * Composable content wrapper that renders content for trackSubtitleViewModel through
 * StringUtils.render, with flags chosen by dividerBroadcastEventId.
 */
package unnamed

class ContentLambda3(
    val trackSubtitleViewModel: TrackSubtitleViewModel,
    val content: Function2<r81?, Int, Unit>,
    val changed: Int,
    val dividerBroadcastEventId: Int,
) : Function2<r81?, Int, Unit> {
    override operator fun invoke(composer: r81?, changedState: Int) {
        when (this.dividerBroadcastEventId) {
            0 -> {
                var composer = composer
                // Mode 0 checks composer.B() only when bit 1 of changedState is set and bits 0 and
                // 3 are clear; if B() is true, it calls P() and skips rendering.
                if ((changedState and 0xb) == 2) {
                    composer as w81
                    if (composer.B()) {
                        composer.P()
                        return
                    }
                }
                // Example: changed 0x80 gives 0x10 after the shift, still 0x10 after the 0x70
                // mask, then 0x18 with bit 8.
                StringUtils.render(trackSubtitleViewModel, content, composer, this.changed shr 3 and 0x70 or 8)
            }

            else -> StringUtils.render(
                trackSubtitleViewModel,
                content,
                composer,
                aca.d(changed or 0x1)
            )


        }
    }
}
