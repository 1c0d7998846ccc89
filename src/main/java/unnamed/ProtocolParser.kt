/*
 * Maps a string to the okhttp3.Protocol whose toString matches it exactly, checking six constants
 * in turn, so "http/1.1" yields HTTP_1_1. Case must match, and any other string raises IOException
 * naming it.
 */
package unnamed

import java.io.IOException
import okhttp3.Protocol

object ProtocolParser {

    @JvmStatic
    @Throws(IOException::class)
    fun parseProtocol(protocol: String): Protocol {
        var p = Protocol.HTTP_1_0
        if (protocol == p.toString()) return p
        p = Protocol.HTTP_1_1
        if (protocol == p.toString()) return p
        p = Protocol.H2_PRIOR_KNOWLEDGE
        if (protocol == p.toString()) return p
        p = Protocol.HTTP_2
        if (protocol == p.toString()) return p
        p = Protocol.SPDY_3
        if (protocol == p.toString()) return p
        p = Protocol.QUIC
        if (protocol == p.toString()) return p
        throw IOException("Unexpected protocol: $protocol")
    }
}
