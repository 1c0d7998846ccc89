/*
 * Rejects each incoming HTTP/2 stream by closing it with REFUSED_STREAM.
 */
package unnamed

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream

class RefusedStreamReset : Http2Connection.Listener() {
    override fun onStream(stream: Http2Stream) {
        stream.close(ErrorCode.REFUSED_STREAM, null)
    }
}
