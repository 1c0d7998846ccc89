package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** Told when the device goes on or off line (through NetworkMonitor.registry). */
abstract class NetworkListener {
    open fun onNetworkAvailable(context: Context, available: Boolean) {}

    abstract fun onCleared()
}

class NetworkRegistry {
    val listeners: MutableList<NetworkListener> = CopyOnWriteArrayList()

    var contextRef: WeakReference<Context>? = null

    /** Starts watching the device's networks (once per process): each change reaches every listener. */
    fun start(context: Context) {
        if (contextRef?.get() != null) return
        contextRef = WeakReference(context)
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        NetworkAvailabilityMonitor(connectivityManager, ConnectivityCallbacks(context))
    }
}

/** NetworkAvailabilityMonitor's listener: hands on-line changes to the registry's listeners while its owner lives. */
class ConnectivityCallbacks(owner: Context) : NetworkListener() {
    val ownerRef = WeakReference(owner)

    var isOnline = false
        set(value) {
            if (field == value) return
            field = value
            val context = ownerRef.get() ?: return
            NetworkMonitor.registry.listeners.forEach { it.onNetworkAvailable(context, value) }
        }

    fun release() {
        NetworkMonitor.registry.listeners.remove(this)
    }

    override fun onCleared() = release()
}

/** Hands network, screen-off and shutdown events to a DeviceStateListener (BiReporter). */
class DeviceStateReceiver(private val listener: DeviceStateListener) : NetworkListener() {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> listener.onScreenOff()
            Intent.ACTION_SHUTDOWN -> listener.onSystemShutdown()
            else -> listener.onOtherEvent()
        }
    }

    fun register(context: Context) {
        NetworkMonitor.registry.listeners.add(this)
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SHUTDOWN) })
    }

    override fun onNetworkAvailable(context: Context, available: Boolean) = listener.onNetworkChanged(context, available)

    override fun onCleared() {}
}

interface NetworkMonitor {
    fun hasValidNetwork(): Boolean

    fun shutdown()

    companion object {
        val registry = NetworkRegistry()
    }
}

/** Which of the ServerEnvironments the app talks to: the "com.rennovel.environment" setting, production by default. */
object AppEnvironment {
    val current: com.rennovel.foundation.network.ServerEnvironment
        get() = com.rennovel.foundation.network.ServerEnvironment.values()
            .first { it.rawValue == Settings.getOrDefault("production", "com.rennovel.environment") }
}

object UploadPaths {
    const val root = "client_uploaded_files"
}
