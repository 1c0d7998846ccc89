/*
 * Wraps an HTTP response body source, counting bytes read against an expected length, where -1
 * means unknown, and reporting the end of the body to the Exchange once. read forwards to the
 * delegate and fires responseBodyStart on the first read. It completes at end of stream or when
 * the count reaches the expected length. close and any IOException also go through complete, which
 * latches the completed flag and hands the byte count and error to bodyComplete.
 */
package unnamed

import java.io.IOException
import java.net.ProtocolException
import okhttp3.EventListener
import okhttp3.internal.connection.Exchange
import okhttp3.internal.connection.RealCall
import okio.Buffer
import okio.ForwardingSource
import okio.Source

class FixedLengthSource(
    @JvmField val callRecord: Exchange,
    delegate: Source,
    @JvmField val expectedLength: Long
) : ForwardingSource(delegate) {

    @JvmField
    var bytesReceived = 0L

    @JvmField
    var completed = false

    @JvmField
    var closed = false

    @JvmField
    var awaitingFirstRead = true

    init {
        // A zero-length body is finished before any read, which also fires responseBodyStart
        // because no read has happened yet.
        if (expectedLength == 0L) complete(null)
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        check(!closed) { "closed" }

        try {
            val read = delegate.read(sink, byteCount)
            val record = callRecord
            // responseBodyStart is reported at most once, here or in complete, whichever runs
            // first.
            if (awaitingFirstRead) {
                awaitingFirstRead = false

                // Response body has started
                val listener = record.eventListener as EventListener
                val call = record.call as RealCall
                listener.responseBodyStart(call)
            }
            if (read == -1L) {
                complete(null)
                return -1
            }

            val newReceivedCount = bytesReceived + read
            // With 100 bytes expected, 90 already received and 20 more read, the total of 110
            // exceeds 100 and the read fails.
            if (expectedLength != -1L && newReceivedCount > expectedLength) {
                throw ProtocolException("expected $expectedLength bytes but received $newReceivedCount")
            }
            bytesReceived = newReceivedCount
            // Reaching the exact expected length completes at once, without waiting for end of
            // stream; an expected length of -1 never matches a count.
            if (newReceivedCount == expectedLength) complete(null)
            return read
        } catch (e: IOException) {
            // The ProtocolException above is an IOException too, so it also lands here and goes to
            // bodyComplete before being rethrown.
            throw complete(e)!!
        }
    }

    fun complete(e: IOException?): IOException? {
        // Later calls hand the given exception back unchanged, so bodyComplete runs only once per
        // body.
        if (completed) return e
        completed = true
        val record = callRecord
        if (e == null && awaitingFirstRead) {
            awaitingFirstRead = false

            val listener = record.eventListener as EventListener
            val call = record.call as RealCall
            listener.responseBodyStart(call)
        }
        // The byte count and any error go to the exchange, and its return value is what read and
        // close rethrow.
        return record.bodyComplete(bytesReceived, true, false, e)
    }

    @Throws(IOException::class)
    override fun close() {
        // Closing twice does nothing; the delegate is closed before complete so that a close error
        // can still be passed through complete.
        if (closed) return
        closed = true
        try {
            super.close()
            complete(null)
        } catch (e: IOException) {
            throw complete(e)!!
        }
    }
}
