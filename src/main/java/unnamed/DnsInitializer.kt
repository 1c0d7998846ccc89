package unnamed

import okhttp3.Dns

interface DnsInitializer
{
    companion object
    {
        val instance: Dns = Dns.SYSTEM
        // Evaluated once when the companion initializes, and its value is always true.
        val begin = begin()
        
        private fun begin(): Boolean {
            // Makes sure the default DNS holder is loaded together with this interface.
            Dns.SYSTEM
            return true
        }
    }
}
