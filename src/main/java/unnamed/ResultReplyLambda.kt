/*
 * Sends a Result over a Flutter reply. A failure becomes describeThrowable of its exception; a
 * success becomes a one-element list holding the value, which may be null.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import kotlin.Result

class ResultReplyLambda(val reply: BasicMessageChannel.Reply<Any?>) : Function1<Result<Any?>, Unit> {
    override fun invoke(p: Result<Any?>) {
        val exceptionOrNull: Throwable? = p.exceptionOrNull()
        if (exceptionOrNull != null) {
            reply.reply(describeThrowable(exceptionOrNull))
        } else {
            reply.reply(listOf(p.getOrNull()))
        }
    }
}
