/*
 * Supplies a new empty value on each call: a zero-capacity ByteBuffer for kind 0, and an empty
 * ByteArray for any other kind.
 */
package unnamed

import java.nio.ByteBuffer

class EmptyBufferProvider(private val owner: BufferHost, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> ByteBuffer.allocate(0)
            else -> ByteArray(0)
        }
    }
}
