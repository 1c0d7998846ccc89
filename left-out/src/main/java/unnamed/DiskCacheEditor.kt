/*
 * Wraps an open cache edit and its body sink; abort runs once, closing the sink and discarding the
 * edit.
 */
package unnamed

import java.io.IOException

class DiskCacheEditor(val cache: Cache, val editor: DiskEditor) : CacheRequest {
    var done = false

    val sink: Sink = editor.newSink(1)

    val body = BodySink(cache, this, sink)

    override fun abort() {
        synchronized(cache) {
            // Repeat aborts return here, checked under the cache lock.
            if (done) return
            done = true
        }
        Util.closeQuietly(sink)
        try {
            editor.abort()
        } catch (ignored: IOException) {
        }
    }
}
