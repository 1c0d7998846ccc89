/*
 * Cleans a server certificate chain by handing it to the platform's X509TrustManagerExtensions,
 * which returns the verified chain for the hostname. A CertificateException is rethrown as the
 * SSLPeerUnverifiedException this override declares, with the original kept as its cause. Two
 * cleaners are equal when they wrap the same trust manager instance, and the hash code uses that
 * instance's identity to stay consistent with equals.
 */
package unnamed

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.tls.CertificateChainCleaner

class AndroidTrustChainCleaner(
    private val trustManager: X509TrustManager,
    private val trustManagerExtensions: X509TrustManagerExtensions
) : CertificateChainCleaner() {

    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        @Suppress("UNCHECKED_CAST")
        val certificates = (chain as List<X509Certificate>).toTypedArray()
        try {
            // The auth type is always "RSA", whatever key the chain carries.
            return trustManagerExtensions.checkServerTrusted(certificates, "RSA", hostname)
        } catch (e: CertificateException) {
            val e1 = SSLPeerUnverifiedException(e.message)
            e1.initCause(e)
            throw e1
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is AndroidTrustChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode() : Int {
        return System.identityHashCode(trustManager)
    }
}
