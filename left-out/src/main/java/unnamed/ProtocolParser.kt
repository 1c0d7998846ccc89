package unnamed

import java.io.IOException

object ProtocolParser {

    @JvmStatic
    @Throws(IOException::class)
    fun parseProtocol(protocol: String): yf6 {
        var p = yf6.HTTP_1_0
        if (protocol == p.protocol) return p
        p = yf6.HTTP_1_1
        if (protocol == p.protocol) return p
        p = yf6.H2_PRIOR_KNOWLEDGE
        if (protocol == p.protocol) return p
        p = yf6.HTTP_2
        if (protocol == p.protocol) return p
        p = yf6.SPDY_3
        if (protocol == p.protocol) return p
        p = yf6.QUIC
        if (protocol == p.protocol) return p
        throw IOException("Unexpected protocol: $protocol")
    }
}
