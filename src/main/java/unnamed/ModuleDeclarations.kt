package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.ModuleDeclaration

/**
 * The definitions of the modules that KoinInitializer starts Koin with: what the app asks Koin for
 * by class (KoinJavaComponent.inject/getOrNull).
 */
object ModuleDeclarations {
    val primary: ModuleDeclaration = {
        single<AwsServiceHostApi> { AwsServiceHostImpl(androidContext()) }
        single<DiagnosticsService> { NetworkServices.diagnosticsService() }
    }

    val secondary: ModuleDeclaration = {}

    val appended: ModuleDeclaration = {}
}
