/*
 * Runs the action only when at least intervalMs have passed since the time stored in the shared
 * LongRef, recording the new time first. With an interval of 500 and a last time of 1000, a call
 * at 1400 is dropped and a call at 1500 runs.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ThrottledAction(
    private val lastTimeRef: Ref.LongRef,
    private val intervalMs: Long,
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        if (now - lastTimeRef.element >= intervalMs) {
            lastTimeRef.element = now
            action()
        }
    }
}
