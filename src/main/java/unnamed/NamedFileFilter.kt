/*
 * Accepts file names either by age or by regex match, depending on kind.
 */
package unnamed

import java.io.File
import java.io.FilenameFilter
import java.io.Serializable
import java.util.Date
import kotlin.text.Regex

class NamedFileFilter(val filter: Serializable, val kind: Int) : FilenameFilter {
    override fun accept(file: File?, name: String?): Boolean {
        return when (kind) {
            // Kind 0 accepts names that DiagnosticsUploader.dateFormat parses to a time over seven
            // days before the given Date; any parse failure gives false.
            0 -> {
                val now = filter as Date
                runCatching {
                    now.time - (DiagnosticsUploader.dateFormat.parse(name)?.time ?: 0L) > 604800000 // 7 days in ms
                }.getOrNull() ?: false
            }
            else -> {
                val regex = DeviceFileUtils.pattern
                (filter as Regex).matches(name!!)
            }
        }
    }
}
