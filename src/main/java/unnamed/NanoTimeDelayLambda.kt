/*
 * Suspends 16 ms, then calls block with System.nanoTime and returns its result.
 */
package unnamed

import kotlinx.coroutines.delay

class NanoTimeDelayLambda(val block: (Long) -> Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? {
        delay(16L)
        val l = System.nanoTime()
        return block(l)
    }
}
