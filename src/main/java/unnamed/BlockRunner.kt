/*
 * Runs a wrapped block in one of two modes picked by kind.
 */
package unnamed

import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class BlockRunner(val block: Function0<*>, val kind: Int) :
    Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        // Kinds 0 through 7 discard the block's result and return Unit. Any other kind returns the
        // result cast to a list, and an SSLPeerUnverifiedException gives an empty list instead.
        return when (kind) {
            0 -> { invokeBlock(); Unit }
            1 -> { invokeBlock(); Unit }
            2 -> { invokeBlock(); Unit }
            3 -> { invokeBlock(); Unit }
            4 -> { invokeBlock(); Unit }
            5 -> { invokeBlock(); Unit }
            6 -> { invokeBlock(); Unit }
            7 -> { invokeBlock(); Unit }
            else -> try {
                block.invoke() as List<Any?>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any?>()
            }
        }
    }

    fun invokeBlock() { block.invoke() }
}
