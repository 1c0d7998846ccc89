package unnamed

import java.io.File
import java.util.Date
import java.util.UUID

fun interface TimeProvider {
    fun now(): Date
}

object DateTimeUtils {
    @Volatile
    var timeProvider = TimeProvider { Date() }
}

object FileUtils {
    fun copy(from: File, to: File) {
        from.copyTo(to, overwrite = true)
    }
}

object PlatformInfo {
    const val platform = "android"
}

/** The app's own name in upload paths and headers. */
enum class AppName(override val rawValue: String) : RawValued {
    Magpie("magpie"),
}

interface RawValued {
    val rawValue: String
}

object ServiceLocator {
    val app = AppName.Magpie

    const val baseDomain = "app.example"
}

object DeviceFileUtils {
    val pattern = Regex("cpu[0-9]+")

    /** A random id made on first use and kept in MMKV. */
    val deviceId: String by lazy {
        (MmkvStore.getValue("DEVICE_ID_KEY", "") as String?).orEmpty().ifEmpty {
            UUID.randomUUID().toString().also { MmkvStore.putValue("DEVICE_ID_KEY", it) }
        }
    }

    /** The number in a sysfs file such as cpuinfo_max_freq, or null when it can't be read. */
    fun readNumber(file: File): Long? = runCatching { file.readText().trim().toLong() }.getOrNull()
}
