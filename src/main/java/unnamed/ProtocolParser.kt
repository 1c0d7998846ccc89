package unnamed

import java.io.IOException
import okhttp3.Protocol as yf6

object ProtocolParser {

    @JvmStatic
    @Throws(IOException::class)
    fun parseProtocol(protocol: String): yf6 {
        var p = yf6.HTTP_1_0
        if (protocol == p.toString()) return p
        p = yf6.HTTP_1_1
        if (protocol == p.toString()) return p
        p = yf6.H2_PRIOR_KNOWLEDGE
        if (protocol == p.toString()) return p
        p = yf6.HTTP_2
        if (protocol == p.toString()) return p
        p = yf6.SPDY_3
        if (protocol == p.toString()) return p
        p = yf6.QUIC
        if (protocol == p.toString()) return p
        throw IOException("Unexpected protocol: $protocol")
    }
}
