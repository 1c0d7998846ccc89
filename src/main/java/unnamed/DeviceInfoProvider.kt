/*
 * Answers device questions through one lambda class whose kind picks the work; the companion holds
 * instances for kinds 0 to 4. Kinds 0 to 2 return strings: a joined build label, a market name
 * read from asset CSVs, and a device name cached in MMKV. Kind 3 returns whether
 * DeviceNameStore.nameStore holds no value, and any other kind builds a CpuInfo from /proc and
 * /sys.
 */
package unnamed

import android.os.Build
import com.tencent.mmkv.MMKV
import com.rennovel.foundation.bi.hardware.CpuInfo
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

class DeviceInfoProvider(val kind: Int) : () -> Any? {
    companion object {
        val deviceLabel = DeviceInfoProvider(0)

        val marketName = DeviceInfoProvider(1)

        val deviceNameKey = DeviceInfoProvider(2)

        val nameMissing = DeviceInfoProvider(3)

        val cpuInfoLoader = DeviceInfoProvider(4)

    }

    /**
     * The return type depends on kind, so callers must cast. Kinds 0 to 2 share resolveString,
     * which branches on kind again.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> resolveString()
            1 -> resolveString()
            2 -> resolveString()
            3 -> {
                DeviceNameStore.nameStore.value == null
            }
            else -> loadCpuInfo()
        }
    }

    private fun loadCpuInfo(): CpuInfo {
        val cpuInfo = CpuInfo()
        // Matches lines that start with "Hardware", then optional non-word characters, a colon and
        // more of them, and captures the rest of the line.
        val pattern = Pattern.compile(
            "^Hardware" + "\\W" + "*" + ":" + "\\W" + "*" + "(.*)" + "$"
        )
        // runCatching swallows any read failure here, so the frequency pass below still runs;
        // procCpuInfo is then left unset.
        runCatching {
            File("/proc/cpuinfo").forEachLine(action = LineMatchConsumer(4, pattern, cpuInfo))
            cpuInfo.procCpuInfo = File("/proc/cpuinfo").readText()
        }
        val file = File("/sys/devices/system/cpu/")
        val regex = Regex("cpu[0-9]+")
        // listFiles returns null for an unreadable directory, which skips the whole ?. chain and
        // leaves the frequency fields at their defaults. Only entries that have a cpufreq
        // subdirectory are kept.
        file.listFiles(NamedFileFilter(regex, 1))?.map {
            File(it, "cpufreq")
        }?.filter {
            it.exists()
        }?.let {
            var sumMax = 0
            var sumCurrent = 0
            it.forEach {
                DeviceFileUtils.readNumber(File(it, "cpuinfo_max_freq"))?.let { sumMax += it.toInt() }
                // A core counts as active only when its current frequency can be read; its max
                // frequency is summed independently.
                DeviceFileUtils.readNumber(File(it, "scaling_cur_freq"))?.let {
                    sumCurrent += it.toInt()
                    cpuInfo.activeCoreCount++
                }
            }
            // Example: current frequencies of 1000000 and 1500000 with a max of 2000000 each give
            // an integer average of 1250000 and a ratio of 2500000/4000000 = 0.625. The zero
            // checks keep the division from failing.
            cpuInfo.averageCurrentFrequency = if (cpuInfo.activeCoreCount == 0) 0 else sumCurrent / cpuInfo.activeCoreCount
            cpuInfo.frequencyRatio = if (sumMax == 0) 0f else sumCurrent.toFloat() / sumMax
        }
        return cpuInfo
    }

    private fun resolveString(): String? {
        when (kind) {
            0 -> {
                // Produces "MANUFACTURER~MODEL~DEVICE".
                return listOf(
                    android.os.Build.MANUFACTURER,
                    Build.MODEL,
                    Build.DEVICE,
                )
                    .joinToString(separator = "~")
            }
            1 -> {
                var result: String? = null
                // With no context or assets, result stays null. Only an IOException on the
                // manufacturer's file triggers the UNKNOWN.csv fallback.
                DeviceNameStore.context.get()?.assets?.let { assetManager ->
                    val fileName = "${Build.MANUFACTURER.uppercase()}.csv"
                    try {
                        result = DeviceNameStore.readMarketName(assetManager.open("device_market_name/$fileName"))
                    } catch (e: IOException) {
                        try {
                            result = DeviceNameStore.readMarketName(assetManager.open("device_market_name/UNKNOWN.csv"))
                        } catch (e: Throwable) {
                            // No fallback list either; the name stays null
                        }
                    }
                }
                return result
            }
            else -> {
                val strValue = "com.rennovel.foundation.util.DeviceNameManager.deviceNameKey.v2"
                val key = strValue.toString()
                val kv = MMKV.defaultMMKV()
                var v: String? =
                    if (kv.containsKey(key)) {
                        // The subject is always String::class, so only the String branch runs. Its
                        // !! throws if decodeString returns null.
                        when (String::class) {
                            Boolean::class -> kv.decodeBool(key) as String
                            ByteArray::class -> kv.decodeBytes(
                                key,
                                null
                            ) as String
                            Double::class -> kv.decodeDouble(key) as String
                            Float::class -> kv.decodeFloat(key) as String
                            Int::class -> kv.decodeInt(key) as String
                            Long::class -> kv.decodeLong(key) as String
                            String::class -> kv.decodeString(key)!!
                            else -> throw NotImplementedError("An operation is not implemented: value type ${String::class.java} not supported")
                        }
                    } else {
                        null
                    }
                // On a cache miss, the name comes from nameStore or else from "manufacturer model"
                // (such as "M N"). It is written back under the same key so later calls hit MMKV.
                if (v == null) {
                    if (DeviceNameStore.nameStore.value != null) {
                        v = DeviceNameStore.nameStore.value
                    } else {
                        v =
                            Build.MANUFACTURER + " " + Build.MODEL
                    }
                    MmkvStore.putValue(
                        "com.rennovel.foundation.util.DeviceNameManager.deviceNameKey.v2",
                        v
                    )
                }
                return v
            }
        }
    }
}
