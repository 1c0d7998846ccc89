/*
 * Passes available.a through host.f.b, host.b and host.f.a in turn, combining each result with
 * earlier values through ht8.d, and wraps the final value in a new ht8.
 */
package unnamed

class TimeSumLambda(val host: h47) : suspend (ht8) -> ht8 {

    override suspend fun invoke(available: ht8): ht8 {
        val avail = available.a

        val preConsumed = host.f.b(avail)
        val remainingAfterPre = ht8.d(avail, preConsumed.a)

        val remaining = host.b(remainingAfterPre).a

        val flingConsumed = ht8.d(remainingAfterPre, remaining)

        val postFlingRaw = host.f.a(flingConsumed, remaining)

        val totalConsumed = ht8.d(
            avail,
            ht8.d(remaining, postFlingRaw.a)
        )

        return ht8(totalConsumed)
    }
}
