package unnamed

/**
 * A StateFlow whose value is the newest buffered element; add emits that value plus amount.
 */
class RingBufferCounter(
    replay: Int,
    extraBufferCapacity: Int,
    onBufferOverflow: BufferOverflow
) : SharedFlowImpl<Int>(
    replay,
    extraBufferCapacity,
    onBufferOverflow,
), StateFlow<Int> {

    // The last replayed element of the buffer
    override val value: Int
        get() = synchronized(this) {
            (SharedFlowKt.getBufferAt(buffer!!, replayIndex + (head + bufferSize - replayIndex).toInt() - 1L) as Number)
                .toInt()
        }

    fun add(amount: Int) {
        synchronized(this) {
            // The read and tryEmit share one lock, so two concurrent adds cannot use the same base
            // value.
            tryEmit(
                (SharedFlowKt.getBufferAt(buffer!!, replayIndex + (head + bufferSize - replayIndex).toInt() - 1L) as Number)
                    .toInt() + amount
            )
        }
    }

}
