package unnamed

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import com.rennovel.foundation.log.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Saves an exported audio file into the shared media store (MediaStore.Audio), under relativePath,
 * pending until its bytes are copied.
 */
class MediaStoreSaver {
    /**
     * ExportFinished with the new row's uri, or ExportFailure when the file is missing or the insert
     * or the copy fails (a failed copy's row is removed). directory is the same folder as an absolute path.
     */
    fun save(
        context: Context,
        file: File,
        displayName: String,
        directory: String,
        relativePath: String,
        mimeType: String,
    ): ExportResult {
        if (!file.exists()) {
            return ExportFailure(SaveFailReason.SourceFileUnExist, "Source file doesn't exist: ${file.path}")
        }
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = try {
            resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        } catch (e: Exception) {
            null
        } ?: return ExportFailure(SaveFailReason.SaveToAlbumFail, "Insert into $directory failed")
        return try {
            resolver.openFileDescriptor(uri, "w")!!.use { descriptor ->
                FileInputStream(file).use { it.copyTo(FileOutputStream(descriptor.fileDescriptor)) }
            }
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            ExportFinished(uri)
        } catch (e: Exception) {
            Log.error(Log.Tag.Util, "save to media store failed: $e")
            resolver.delete(uri, null, null)
            ExportFailure(SaveFailReason.SaveToAlbumFail, e.toString())
        }
    }
}
