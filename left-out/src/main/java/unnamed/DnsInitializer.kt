package unnamed

interface DnsInitializer
{
    companion object
    {
        val instance: SystemDns = SystemDns()
        // Evaluated once when the companion initializes, and its value is always true.
        val begin = begin()
        
        private fun begin(): Boolean {
            // Makes sure the default DNS holder is loaded together with this interface.
            DefaultDnsHolder.defaultDns
            return true
        }
    }
}
