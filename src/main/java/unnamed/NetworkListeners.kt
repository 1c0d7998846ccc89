package unnamed

import android.content.Context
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
