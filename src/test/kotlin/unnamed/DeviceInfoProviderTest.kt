/*
 * Sets Build fields with ShadowBuild and reads them back through DeviceInfoProvider. The label
 * joins manufacturer, model and device with "~". The market name comes from the manufacturer's CSV
 * asset and is null for a model the CSV does not list. deviceNameKey falls back to "MANUFACTURER
 * MODEL" and stores that value, so a later change of model does not alter it.
 */
package unnamed

import android.content.Context
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/** Job 28: device label, market name from assets/device_market_name/<MANUFACTURER>.csv, the stored name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceInfoProviderTest {
    @Test
    fun namesFromBuildCsvAndStore() {
        val context = RuntimeEnvironment.getApplication() as Context
        // MMKV and DeviceNameStore get the context before any call that stores the name.
        MMKV.initialize(context)
        DeviceNameStore.context = WeakReference(context)
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 8")
        ShadowBuild.setDevice("shiba")
        assertEquals("Google~Pixel 8~shiba", DeviceInfoProvider.deviceLabel())
        assertEquals("Google Pixel 8", DeviceInfoProvider.marketName())

        ShadowBuild.setModel("Unlisted")
        assertNull(DeviceInfoProvider.marketName())
        // Without a market name the stored name is "MANUFACTURER MODEL", kept for later calls.
        assertEquals("Google Unlisted", DeviceInfoProvider.deviceNameKey())
        ShadowBuild.setModel("Pixel 8")
        assertEquals("Google Unlisted", DeviceInfoProvider.deviceNameKey())
    }
}
