/*
 * Performs the network step of an HTTP call on an exchange that is already set: it writes the
 * request headers, then the body if allowed, then reads and builds the response. Body sending
 * honours Expect: 100-continue, where an early response skips the body. A write failure is held
 * rather than thrown when the exchange has recorded a failure, so a response can still be read; if
 * reading also fails, the write error is thrown with the read error suppressed. One informational
 * response is skipped, WebSocket upgrades get an empty body, and Connection: close stops reuse.
 */
package unnamed

import java.io.IOException
import java.net.ProtocolException
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.connection.RealCall
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http2.ConnectionShutdownException
import okio.Sink
import okio.buffer

class CallServerInterceptor(val forWebSocket: Boolean) : Interceptor {

    override fun intercept(realChain: Chain): Response {
        // Requires a RealInterceptorChain whose exchange is set; a null exchange throws here.
        val exchange = (realChain as RealInterceptorChain).exchange!!
        val e = realChain.request()

        val httpRequest = e
        val body = e.body as RequestBody?

        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        var sendRequestException: IOException? = null
        // Captured before any write, so sentRequestAtMillis marks when sending began.
        val sentRequestMillis = System.currentTimeMillis()

        try {
            exchange.writeRequestHeaders(e)

            if (HttpMethod.permitsRequestBody(e.method) && body != null) {
                // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
                // Continue" response before transmitting the request body. If we don't get that, return
                // what we did get (such as a 4xx response) without ever transmitting the request body.
                if ("100-continue".equals(e.header("Expect"), ignoreCase = true)) {
                    try {
                        exchange.flushRequest()
                    } catch (ioe: IOException) {
                        throw ioe
                    }
                    // A null builder means the server accepted the expectation, so the body is
                    // still sent below.
                    responseBuilder = exchange.readResponseHeaders(true)
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }

                if (responseBuilder == null) {
                    // Write the request body if the "Expect: 100-continue" expectation was met.
                    val contentLength = body.contentLength()
                    val out: Sink = exchange.createRequestBody(e, false)
                    val bufferedRequestBody = out.buffer()
                    body.writeTo(bufferedRequestBody)
                    // Closing the buffered sink flushes it and ends the request body.
                    bufferedRequestBody.close()
                } else {
                    (exchange.call as RealCall).messageDone(exchange, true, false, null)
                    // A connection without a multiplexer can't be reused once the body was skipped.
                    if (!exchange.connection.isMultiplexed) {
                        exchange.noNewExchangesOnConnection()
                    }
                }
            } else {
                (exchange.call as RealCall).messageDone(exchange, true, false, null)
            }

            try {
                exchange.finishRequest()
            } catch (ioe: IOException) {
                throw ioe
            }
        } catch (ioe: IOException) {
            // A shut-down connection, or a failure the exchange did not record, is rethrown at
            // once; other failures are held so the server's response can still be read.
            if (ioe is ConnectionShutdownException) {
                throw ioe
            }
            if (!exchange.hasFailure) {
                throw ioe
            }
            sendRequestException = ioe
        }

        try {
            if (responseBuilder == null) {
                // Headers are read here only if the 100-continue path did not already return them.
                responseBuilder = exchange.readResponseHeaders(false)!!
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                    invokeStartEvent = false
                }
            }

            responseBuilder.request = httpRequest
            responseBuilder.handshake = exchange.connection.handshake()
            responseBuilder.sentRequestAtMillis = sentRequestMillis
            responseBuilder.receivedResponseAtMillis = System.currentTimeMillis()

            var realResponse = responseBuilder.build()
            var code = realResponse.code
            // Codes 1xx other than 101 cause exactly one more header read; e.g. a stray 100
            // followed by 200 returns the 200, but a second 1xx is kept as is.
            if (code == 100 || code in 102 until 200) {
                // server sent a 100-continue even though we did not request one.
                // try again to read the actual response
                responseBuilder = exchange.readResponseHeaders(false)!!
                // invokeStartEvent is false if the start event already fired, so it is not sent
                // twice.
                if (invokeStartEvent) {
                    exchange.responseHeadersStart()
                }

                responseBuilder.request = httpRequest
                responseBuilder.handshake = exchange.connection.handshake()
                responseBuilder.sentRequestAtMillis = sentRequestMillis
                responseBuilder.receivedResponseAtMillis = System.currentTimeMillis()

                realResponse = responseBuilder.build()
                code = realResponse.code
            }

            (exchange.eventListener as EventListener).responseHeadersEnd(exchange.call as RealCall, realResponse)

            val response: Response
            // A 101 on a call that is not a WebSocket gets a normally opened body.
            if (forWebSocket && code == 101) {
                // Connection is upgrading, but we need to ensure interceptors see a non-null response body.
                val builder: Response.Builder = realResponse.newBuilder()
                builder.body = EMPTY_RESPONSE
                response = builder.build()
            } else {
                val builder: Response.Builder = realResponse.newBuilder()
                builder.body = exchange.openResponseBody(realResponse)
                response = builder.build()
            }

            if ("close".equals(
                    response.request.header("Connection"),
                    ignoreCase = true,
                ) || "close".equals(
                    response.header("Connection"),
                    ignoreCase = true,
                )
            ) {
                exchange.noNewExchangesOnConnection()
            }

            // 204 and 205 must carry no body; a length of -1, unknown or absent, passes.
            if ((code == 204 || code == 205) && (response.body?.contentLength() ?: -1L) > 0L) {
                throw ProtocolException("HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}")
            }

            return response
        } catch (ioe: IOException) {
            // A held write failure takes priority, carrying the read failure as suppressed.
            if (sendRequestException != null) {
                sendRequestException.addSuppressed(ioe)
                throw sendRequestException
            }
            throw ioe
        }
    }
}
