package unnamed

import okhttp3.Dns as SystemDns

interface DnsInitializer
{
    companion object
    {
        val instance: SystemDns = SystemDns.SYSTEM
        // Evaluated once when the companion initializes, and its value is always true.
        val begin = begin()
        
        private fun begin(): Boolean {
            // Makes sure the default DNS holder is loaded together with this interface.
            SystemDns.SYSTEM
            return true
        }
    }
}
