package unnamed

import com.rennovel.foundation.log.Log

/**
 * Reports a non-fatal error of the app (e.g. the file system at start) to the diagnostics log.
 */
object ErrorReporter {
    @JvmStatic
    fun report(message: String) = Log.log(6, Log.Tag.Diagnostic, message)
}
