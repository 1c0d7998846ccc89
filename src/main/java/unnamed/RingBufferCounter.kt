/*
 * A shared flow of Int that also acts as a state flow, exposing the last replayed element and
 * letting callers add to it by emitting the sum.
 */
package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

internal class RingBufferCounter(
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
            (lastReplayedLocked as Number)
                .toInt()
        }

    /**
     * Reading and emitting under one lock keeps two concurrent adds from building on the same last
     * value.
     */
    fun add(amount: Int) {
        synchronized(this) {
            tryEmit(
                (lastReplayedLocked as Number)
                    .toInt() + amount
            )
        }
    }

}
