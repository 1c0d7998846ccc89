/*
 * Copies a finished media file into the shared media store and reports ExportFinished with the new
 * content uri, or ExportFailure with a reason. saveVideoToAlbum checks that the source exists and
 * picks a display name that does not clash with files already in outputDir. It fills ContentValues
 * with name, type, size, added time and, when known, duration. It then inserts a pending row,
 * copies the bytes through a file descriptor and clears the pending flag, deleting the row if the
 * copy failed. SaveOutcome carries the uri or the error text out of the run block.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import com.rennovel.foundation.log.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class AppEventsVideoSaver {
    companion object {
        @JvmField
        val VIDEO_SAVER = AppEventsVideoSaver()

    }

    /**
     * Inserts a MediaStore row (the audio collection for an audio mimeType, else the video one), copies the file
     * bytes into it, then clears IS_PENDING.
     * Returns ExportFailure if the source is missing or the insert or copy fails.
     */
    fun saveVideoToAlbum(
        context: Context,
        file: File,
        outputFilename: String,
        outputDir: String,
        relativePath: String,
        mimeType: String
    ): ExportResult {
        if (!file.exists()) {
            Log.warn(Log.Tag.Player, "The save video %s doesn't exist", file.absolutePath)
            return ExportFailure(SaveFailReason.SourceFileUnExist, "Source video doesn't exist")
        }
        Log.info(Log.Tag.Player, "Edited file name : $outputFilename")
        // Only the chosen name is used afterwards; nothing is written to this path under
        // outputDir.
        val destFile = UniqueFileNames.nextAvailable(File(outputDir, outputFilename))
        Log.info(Log.Tag.Player, "Dest file name : ${destFile.name}")

        // May give null, in which case the DURATION column is left out.
        val duration = MediaUtils2.getDurationMs(MediaMetadataRetriever(), file.absolutePath)
        val fileName = destFile.name
        val contentResolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, fileName)
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            // DATE_ADDED is in seconds, while DATE_TAKEN below gets milliseconds.
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Video.Media.SIZE, file.length())
            if (duration != null) {
                put(MediaStore.MediaColumns.DURATION, duration)
            }
        }
        Log.info(Log.Tag.Util, "insert video values : $contentValues")

        val outcome = run {
            val insertedUri = try {
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, relativePath
                )
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                // The pending row stays hidden from other apps until IS_PENDING is set back to 0
                // after the copy.
                contentValues.put(MediaStore.Video.Media.IS_PENDING, 1)
                MediaStore.getExternalVolumeNames(context).iterator()
                // A mimeType starting with audio/, such as audio/mp4, goes to the audio
                // collection; anything else, such as video/mp4, goes to the video one.
                contentResolver.insert(
                    if (mimeType.startsWith("audio/")) MediaStore.Audio.Media.getContentUri("external")
                    else MediaStore.Video.Media.getContentUri("external"),
                    contentValues
                )
            } catch (e: Exception) {
                Log.info(Log.Tag.Util, "insert video fail exception : %s", e.toString())
                // return@run leaves only the run block, so this failure still reaches the result
                // mapping below.
                return@run SaveOutcome(null, e.toString())
            }
            // A null uri from insert counts as a failed save with a fixed message.
            val insertVideoUri: Uri = insertedUri ?: return@run SaveOutcome(null, "Saved video uri is null")
            Log.info(Log.Tag.Util, "insert video success uri : %s", insertVideoUri)
            val (copied, error) = try {
                contentResolver.openFileDescriptor(insertVideoUri, "w")?.use { descriptor ->
                    FileOutputStream(descriptor.fileDescriptor).use { fos ->
                        FileInputStream(file).use { fi ->
                            fi.copyTo(fos)
                        }
                    }
                }
                // The message on success is never shown, since only the failure branch reports it.
                true to "unknown"
            } catch (e2: Exception) {
                Log.error(Log.Tag.Util, "saveVideoToAppAlbum failed: $e2")
                false to e2.toString()
            }
            // Cleared so the update writes IS_PENDING alone instead of repeating every inserted
            // column.
            contentValues.clear()
            contentValues.apply {
                put(MediaStore.Video.Media.IS_PENDING, 0)
                contentResolver.update(insertVideoUri, this, null, null)
            }
            if (!copied) {
                // A failed copy leaves a partial row, which is removed; an error from the delete
                // is swallowed so the copy error is the one reported.
                runCatching { contentResolver.delete(insertVideoUri, null, null) }
            }
            SaveOutcome(if (copied) insertVideoUri else null, error)
        }
        val videoUri = outcome.uri
        // A null uri means the insert or the copy failed; outcome.message then holds the exception
        // text or the null-uri note.
        return if (videoUri == null) {
            Log.warn(Log.Tag.Player, "save origin video %s fail", file.absolutePath)
            ExportFailure(SaveFailReason.SaveToAlbumFail, outcome.message)
        } else {
            Log.debug(Log.Tag.Player, "saveVideoToLocalAlbum: %s", destFile.absolutePath)
            ExportFinished(videoUri)
        }
    }
}

/** What inserting and copying a video into the media store gave: its uri, or null with the reason. */
data class SaveOutcome(val uri: Uri?, val message: String)

object UniqueFileNames {
    /** The file itself when free, else the first free "name (n).ext" beside it. */
    fun nextAvailable(file: File): File {
        var candidate = file
        var n = 1
        // If clip.mp4 exists, clip (1).mp4 is tried, then clip (2).mp4 and so on, until a name is
        // free on disk.
        while (candidate.exists()) {
            candidate = File(file.parentFile, "${file.nameWithoutExtension} (${n++}).${file.extension}")
        }
        return candidate
    }
}
