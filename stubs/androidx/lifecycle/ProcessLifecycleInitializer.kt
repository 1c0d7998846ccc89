// Stand-in for androidx.lifecycle's ProcessLifecycleInitializer: the startup step (named in the manifest's
// InitializationProvider, as the library's own manifest names it) that ties ProcessLifecycleOwner to the app's activities.
package androidx.lifecycle

import android.content.Context
import androidx.startup.Initializer

class ProcessLifecycleInitializer : Initializer<LifecycleOwner> {
    override fun create(context: Context): LifecycleOwner {
        ProcessLifecycleOwner.init(context)
        return ProcessLifecycleOwner.get()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
