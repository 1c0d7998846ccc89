package unnamed

object ComposeSlotLambda3 : Function3<sc5, r81, Int, Unit> {
    override fun invoke(
        scope: sc5,
        composer: r81,
        changed: Int
    ) {
        // Nothing to draw; only skips the group when the inputs are unchanged
        if ((changed and 0x51) == 16) {
            val composerImpl = composer as ComposerImpl
            // Skips only when the composer allows it. Otherwise this body draws nothing.
            if (composerImpl.B()) {
                composerImpl.P()
            }
        }
    }
}
