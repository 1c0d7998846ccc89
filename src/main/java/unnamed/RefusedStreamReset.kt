package unnamed

import okhttp3.internal.http2.ErrorCode as StreamErrorCode
import okhttp3.internal.http2.Http2Connection.Listener as Http2StreamAction
import okhttp3.internal.http2.Http2Stream as Http2StreamHandle

class RefusedStreamReset : Http2StreamAction() {
    override fun onStream(stream: Http2StreamHandle) {
        // In HTTP/2, REFUSED_STREAM marks the stream as not processed.
        stream.close(StreamErrorCode.REFUSED_STREAM, null)
    }
}
