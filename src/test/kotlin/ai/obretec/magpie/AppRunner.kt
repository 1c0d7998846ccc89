package ai.obretec.magpie

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Runs a test on the app as Android starts it: the manifest's content providers (androidx.startup's
 * InitializationProvider, the Facebook SDK's) are created before the Application's onCreate, which plain
 * Robolectric leaves out. These tests get a sandbox (class loader) of their own, so what a started app leaves in
 * the process reaches no test that runs without the app.
 */
class AppRunner(testClass: Class<*>) : NativeRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass(AppRunner::class.java).build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/**
 * Robolectric whose sandboxes share the audio JNI wrappers (SoundTouch, Speex, FAAD): a native library is loaded by one
 * class loader in a JVM, so every test that reaches them runs with this runner (or AppRunner).
 */
open class NativeRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            // the runner class too: it tells this sandbox from plain Robolectric's, which Robolectric would otherwise reuse
            .doNotAcquirePackage("com.rennovel.audioToolbox").doNotAcquireClass(NativeRunner::class.java).build()
}
