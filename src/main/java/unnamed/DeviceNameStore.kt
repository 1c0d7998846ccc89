package unnamed

import android.content.Context
import android.os.Build
import com.rennovel.foundation.bi.hardware.CpuInfo
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/** The device's names: its label, its market name (from the bundled CSV), the stored name, and its CPU. */
object DeviceNameStore {
    @Volatile
    var context = WeakReference<Context>(null)

    val label: Lazy<String> = lazy { DeviceInfoProvider.deviceLabel() as String }

    /** The market name of this model, or null when the CSV doesn't list it. */
    val nameStore: Lazy<String?> = lazy { DeviceInfoProvider.marketName() as String? }

    var lazyDeviceName: Lazy<String> = lazy { DeviceInfoProvider.deviceNameKey() as String }

    val cpuInfo: Lazy<CpuInfo> = lazy { DeviceInfoProvider.cpuInfoLoader() as CpuInfo }

    fun deviceName(): String = lazyDeviceName.value

    /** Reads "model,market name" lines and gives the market name of Build.MODEL. */
    fun readMarketName(input: InputStream): String? = input.bufferedReader().useLines { lines ->
        lines.map { it.split(',', limit = 2) }
            .firstOrNull { it.size == 2 && it[0].trim().equals(Build.MODEL, ignoreCase = true) }
            ?.get(1)?.trim()
    }
}

/** A line handler: kind 4 takes the "Hardware" value of /proc/cpuinfo into a CpuInfo. */
class LineMatchConsumer(private val kind: Int, private val first: Any?, private val second: Any?) : (String) -> Unit {
    override fun invoke(line: String) {
        if (kind == 4) {
            val matcher = (first as Pattern).matcher(line)
            if (matcher.matches()) (second as CpuInfo).hardware = matcher.group(1)
        }
    }
}
