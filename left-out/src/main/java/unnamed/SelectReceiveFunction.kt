/*
 * Function reference for BufferedChannel's select-receive result step: it returns the received
 * value unchanged, but throws what the channel's v() returns when the value is the closed token.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A reference to the [BufferedChannel.processResultSelectReceive] function.
 */
object SelectReceiveFunction : Function3<BufferedChannel<Any?>, Any?, Any?, Any?>,
    FunctionReferenceImpl(3, BufferedChannel::class.java, "processResultSelectReceive", "processResultSelectReceive(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", 0) {
    override fun invoke(
        p0: BufferedChannel<Any?>,
        p1: Any?,
        p2: Any?,
    ): Any? {
        if (p2 === ChannelSymbols.closedToken) {
            throw p0.v()
        }
        return p2
    }
}
