/*
 * Listens to NsdManager registration callbacks for one service and reports serviceId to
 * NsdController as failed when registration fails or when the registered name differs from
 * serviceName; unregistration callbacks are ignored.
 */
package unnamed

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

class ServiceRegistrationListener(
    private val serviceName: String,
    private val serviceId: String
) : NsdManager.RegistrationListener {

    override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
        // A registration that succeeds under another name, for example after the system renames
        // the service, is treated the same as a failed one.
        if (serviceName != serviceInfo.serviceName) {
            NsdController.handleRegistrationFailure(serviceId)
        }
    }

    override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
    }

    override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        NsdController.handleRegistrationFailure(serviceId)
    }

    override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
    }
}
