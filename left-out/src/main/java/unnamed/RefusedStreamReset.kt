package unnamed

class RefusedStreamReset : Http2StreamAction() {
    override fun resetStream(stream: Http2StreamHandle) {
        // In HTTP/2, REFUSED_STREAM marks the stream as not processed.
        stream.close(StreamErrorCode.REFUSED_STREAM, null)
    }
}
