package unnamed

class ErrorHandlerLambda(
    val target: ErrorOwner,
    val item: ErrorResult,
    val variant: Int,
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Variant 0 only releases the token. Every other variant also stores it through
        // stateUpdater first.
        when (variant) {
            0 -> target.release(item.token)
            else -> {
                // record the item on the owner before releasing it
                ErrorOwner.stateUpdater.set(target, item.token)
                target.release(item.token)
            }
        }
    }
}
