/*
 * Holds the app's folder locations as shared static state. initFolders fills this state from the
 * Context, and the getters recreate each folder if it was deleted. initFolders must run before any
 * getter, because the internal, cache and temp fields are lateinit and throw if they are read
 * unset. A failure in initFolders is reported and logged but not rethrown, so the fields after the
 * failing step stay unset.
 */
package unnamed

import android.content.Context
import android.os.Environment
import com.rennovel.foundation.log.Log
import java.io.File

abstract class AppFolders {
    companion object {

        /**
         * This is null when getExternalFilesDir finds no external storage.
         */
        var externalFolder: File? = null
        lateinit var _internalFolder: File
        lateinit var _cacheFolder: File
        lateinit var _tempFolder: File

        val logTag = Log.Tag.Util

        fun getCacheFolder(): File {
            // mkdirs returns false when the folder already exists, and that result is ignored here
            // and in the other getters.
            _cacheFolder.mkdirs() //create if not exists
            return _cacheFolder
        }

        fun getInternalFolder(): File {
            _internalFolder.mkdirs() //create if not exists
            return _internalFolder
        }

        fun getTempFolder(): File {
            _tempFolder.mkdirs() //create if not exists
            return _tempFolder
        }

        fun initFolders(context: Context) {
            try {
                externalFolder = context.getExternalFilesDir(null)
                externalFolder?.mkdirs() //create if not exists

                //internal folder is everything under files.
                _internalFolder = context.filesDir

                _internalFolder.mkdirs() //create if not exists

                File(context.filesDir, Environment.DIRECTORY_DOWNLOADS)
                    .mkdirs()

                // The temp folder sits inside filesDir, so it shares the internal folder's
                // storage.
                _tempFolder = File(_internalFolder, "temp")
                _tempFolder.mkdirs() //create if not exists

                val path = context.dataDir

                _cacheFolder = context.cacheDir
                _cacheFolder.mkdirs() //create if not exists

                Log.info(logTag, "Set internal folder path: %s", _internalFolder)
                Log.info(logTag, "Set external folder path: %s", externalFolder)
                Log.info(logTag, "Set temp file folder path: %s", _tempFolder)
                Log.info(logTag, "Set cache folder path: %s", _cacheFolder)
            } catch (e: Exception) {
                ErrorReporter.report("FILE_SYSTEM_ERROR: $e")
                Log.error(logTag, "Exception thrown when accessing the files dir:" + e)
            }
        }
    }
}
