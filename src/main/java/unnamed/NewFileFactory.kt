/*
 * Each call returns a File in the diagnostics directory, named by formatting the current time with
 * DiagnosticsUploader.dateFormat.
 */
package unnamed

import java.io.File
import java.util.Date

object NewFileFactory : () -> File {
    override fun invoke(): File {
        val filename = DiagnosticsUploader.dateFormat.format(Date())
        return File(DiagnosticsUploader.diagnosticsDirLazy.value, filename)
    }
}
