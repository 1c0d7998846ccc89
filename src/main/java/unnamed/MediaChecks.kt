package unnamed

import java.io.File

/**
 * Whether a media input can be read: a file that exists, or a content uri that opens.
 */
object MediaChecks {
    @JvmStatic
    fun isAvailable(input: VideoInput): Boolean = when (input) {
        is FileSource -> File(input.path).canRead()
        is MediaUri -> runCatching { input.context.contentResolver.openFileDescriptor(input.uri, "r")?.use { true } ?: false }
            .getOrDefault(false)
    }
}
