package unnamed

import androidx.startup.AppInitializer
import androidx.startup.Initializer

// The app's other names for androidx.startup: one initializer mechanism.
typealias ComponentInitializer = Initializer<Unit>
typealias ModuleInitializer<T> = Initializer<T>
typealias InitializerRegistry = AppInitializer
typealias AppStartup = AppInitializer
