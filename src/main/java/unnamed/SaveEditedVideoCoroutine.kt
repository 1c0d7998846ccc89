/*
 * Copies an exported video into an album folder under the Movies directory of external storage
 * through the exporter's storage checker, then reports how the copy went. A failure is logged as
 * an event with the file path, the save stage and the free space, then posted to the progress
 * state. A finished save reads the file's metadata for a BI event, deletes the source if asked,
 * and posts the result. readMetadata fills that metadata from the extractor's video format, codec
 * names and file length.
 */
package unnamed

import android.content.Context
import android.os.Environment
import com.rennovel.export.bi.VideoExportFail
import com.rennovel.export.bi.VideoMetadataForExportFail
import java.io.File

internal fun saveEditedVideo(
    videoFile: File,
    exporter: VideoExporter,
    context: Context,
    deleteSource: Boolean
) {
    val originVideoFileName = videoFile.nameWithoutExtension
    // The base name is kept and the extension is always mp4, so clip.mov yields a name ending in
    // -clip-Edited.mp4.
    val editVideoName = "Vozo-$originVideoFileName-Edited.mp4"
    val storageChecker = exporter.storageChecker
    val progressState = exporter.progressState
    val album = "Vozo"
    val fullAlbumPath =
        "${Environment.getExternalStorageDirectory().path}/${Environment.DIRECTORY_MOVIES}/$album"
    // The album directory, including any missing parents, is created before the copy.
    File(fullAlbumPath).apply { if (!exists()) mkdirs() }

    val res = storageChecker.saveVideoToAlbum(
        context,
        videoFile,
        editVideoName,
        fullAlbumPath,
        "${Environment.DIRECTORY_MOVIES}/$album",
        "video/mp4"
    )
    if (res is ExportFailure) {
        exporter.reportEvent(
            videoFile.path,
            ExportStage.SaveToAlbum,
            videoFile.freeSpace,
            res.message
        )
        progressState.postValue(res)
    } else if (res is ExportFinished) {
        val path = videoFile.path
        // Opening and reading are each wrapped in runCatching, so a metadata error leaves m null
        // and never stops the save; use closes the holder.
        val m: VideoMetadataForExportFail? = runCatching { getMetadata(path) }.getOrNull()?.use {
            runCatching { readMetadata(it, path) }.getOrNull()
        }
        val folder = exporter.projectFolder
        // The shot id is the last path segment, so a/b/shot42 gives shot42.
        val shotId = folder.split("/").lastOrNull() ?: ""
        val dispatcher = exporter.eventDispatcher
        dispatcher.report(
            exporter.clipInfo?.index ?: -1,
            VideoExportFail(metadata = m, shotId = shotId, projectSource = "")
        )

        // The source is removed only after a successful copy and only when deleteSource is set.
        if (deleteSource && videoFile.exists()) {
            videoFile.delete()
        }

        progressState.postValue(res)

    }

}

/** The exported file's metadata for its BI event. */
internal fun readMetadata(holder: MediaExtractorHolder, path: String): VideoMetadataForExportFail {
    // Without a video format, width, height and duration are null; duration is divided by 1000 to
    // turn MediaFormat microseconds into milliseconds.
    val video = holder.videoFormat
    return VideoMetadataForExportFail(
        width = video?.getIntOrNull(android.media.MediaFormat.KEY_WIDTH),
        height = video?.getIntOrNull(android.media.MediaFormat.KEY_HEIGHT),
        durationMs = video?.takeIf { it.containsKey(android.media.MediaFormat.KEY_DURATION) }
            ?.getLong(android.media.MediaFormat.KEY_DURATION)?.div(1000),
        videoCodec = holder.getVideoFormatName(),
        audioCodec = holder.getFormatName(),
        fileSize = File(path).length(),
    )
}
