package unnamed

/** A function that does nothing. */
class NoOpFunction : () -> Unit {
    override fun invoke() {}

    companion object {
        /**
         * Shared instance; it holds no state, so one is enough.
         */
        val INSTANCE = NoOpFunction()
    }
}
