/*
 * Tracks whether any internet-capable network exists and pushes that flag to a
 * ConnectivityCallbacks listener. Construction registers a callback for internet-capable networks.
 * Each available or lost event recomputes the flag across all networks, taking the event's word
 * for the network it names. Updates keep coming until shutdown unregisters the callback.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkAvailabilityMonitor(
    private val connectivityManager: ConnectivityManager,
    private val listener: NetworkListener
) : NetworkMonitor {

    private val networkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            onNetworkChanged(network, isValidated = true)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            onNetworkChanged(network, isValidated = false)
        }
    }

    init {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    override fun hasValidNetwork(): Boolean {
        return connectivityManager.allNetworks.any { network ->
            connectivityManager
                .getNetworkCapabilities(network)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
    }

    private fun onNetworkChanged(network: Network, isValidated: Boolean) {
        // The named network's answer comes from the event, true on onAvailable and false on
        // onLost, not from its queried capabilities, so losing the only network gives false.
        val hasAnyInternetNetwork = connectivityManager.allNetworks.any { net ->
            if (net == network) {
                // The changed network's state comes from the callback itself
                isValidated
            } else {
                connectivityManager
                    .getNetworkCapabilities(net)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }
        }
        // The listener must be a ConnectivityCallbacks. Once its owner reference returns null, it
        // is released rather than updated.
        val callbacks = listener as ConnectivityCallbacks
        if (callbacks.ownerRef.get() != null) {
            callbacks.isOnline = hasAnyInternetNetwork
        } else {
            callbacks.release()
        }
    }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
