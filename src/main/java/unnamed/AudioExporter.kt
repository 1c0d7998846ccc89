/*
 * Exports audio to a file and saves finished files into a subfolder of the shared Music directory,
 * publishing progress and outcomes. exportAudio picks the output format, emits progress 0, rejects
 * an unavailable video, then builds an ExportConfig from the video, music and clips. It runs a
 * MediaExporter held in exportState.currentExport for that call only. Progress,
 * ExportFinishedEvent or ExportFailed go to exportState's mutableEvents, which getEventSink
 * exposes as events. saveToMediaStore is a separate step that hands a file to the media saver and
 * reports success or failure, tagged with the task id.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.rennovel.export.bi.AudioExportSuccess
import kotlinx.coroutines.flow.SharedFlow
import unnamed.ExportFormat
import java.io.File
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class AudioExporter() : AudioImporter {

    /**
     * exportState carries the event flow, the reporter and the current exporter that both export
     * paths use; events and reporter below are read from it once, at construction.
     */
    override val exportState = AudioExportState()

    val mediaSaver = AppEventsVideoSaver()

    val events: SharedFlow<ExportStatus> = exportState.events

    val reporter: ExportReporter = exportState.reporter

    override fun getEventSink(): SharedFlow<ExportStatus> {
        return this.events
    }

    override fun saveToMediaStore(
        context: Context,
        file: File,
        mimeType: String,
        taskId: Int,
    ): ExportResult {
        // The display name stays unique through the current millis and keeps the source extension,
        // so clip.wav saved at millis 123 ends in -123.wav.
        val displayName = "acme-${System.currentTimeMillis()}.${file.extension}"
        // The absolute folder path is built here, while the relative Music path plus subfolder
        // goes to saveVideoToAlbum as a separate argument.
        val saveDirectory =
            String.format(
                "%s/%s/%s",
                Environment.getExternalStorageDirectory().path,
                Environment.DIRECTORY_MUSIC,
                "Acme",
            )
        val directory = File(saveDirectory)
        // The folder is created when absent, so that the absolute path exists before saving.
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val result = this.mediaSaver.saveVideoToAlbum(
            context,
            file,
            displayName,
            saveDirectory,
            Environment.DIRECTORY_MUSIC + "/Acme",
            mimeType,
        )
        // Success reports the file size, name and mime type with the reporter's projectSource;
        // ExportFailure reports its message at the SaveToAlbum stage; any other result is reported
        // as "unknown error". The result is returned unchanged in each case.
        when (result) {
            is ExportFinished -> {
                val fileSize = file.length()
                val fileName = file.name
                val eventDispatcher = this.reporter
                eventDispatcher.report(
                    taskId,
                    AudioExportSuccess(
                        fileSize,
                        mimeType,
                        fileName,
                        eventDispatcher.projectSource,
                    ),
                )
            }
            is ExportFailure ->
                ExportReporter.reportFailure(
                    this.reporter,
                    mimeType,
                    file.name,
                    ExportStage.SaveToAlbum,
                    result.message,
                    taskId,
                )
            else ->
                ExportReporter.reportFailure(
                    this.reporter,
                    mimeType,
                    file.name,
                    ExportStage.SaveToAlbum,
                    "unknown error",
                    taskId,
                )
        }
        return result
    }

    override fun exportAudio(
        context: Context,
        videoUri: Uri?,
        mimeType: MimeTypeEnum,
        musicUrl: String?,
        audioClips: List<unnamed.AudioClip>,
        musicVolume: Float,
        taskId: Int,
    ) {
        if (videoUri == null && musicUrl == null) {
            val hasClips = audioClips.isNotEmpty()
        }
        // A negative musicVolume throws IllegalStateException before any event is emitted.
        check(musicVolume >= 0f)
        val fileType =
            when (mimeType) {
                MimeTypeEnum.Mp3 -> ExportFormat.MP3
                MimeTypeEnum.Wav -> ExportFormat.WAV
                MimeTypeEnum.M4a -> ExportFormat.M4A
            }

        val af = this.exportState
        // Progress 0 goes out before the input check, so listeners see a start even when the video
        // is then rejected.
        af.mutableEvents.tryEmit(ExportProgress(0f))
        val videoInput =
            videoUri?.let {
                MediaUri(context, it)
            }
        // An unavailable video fails with ExportVideoFail and no exporter is created; a null URI
        // skips the check.
        if (videoInput != null && !MediaChecks.isAvailable(videoInput)) {
            af.mutableEvents.tryEmit(ExportFailed(ExportErrorCode.ExportVideoFail.value))
        } else {
            af.currentExport = MediaExporter()

            val ext =
                when (fileType) {
                    ExportFormat.WAV -> "wav"
                    ExportFormat.M4A -> "m4a"
                    else -> "mp3"
                }

            // Output goes to an exportingVideo folder in app-private storage, created on demand,
            // under a name made of the current millis plus the format extension.
            val audioExportDir =
                "${context.filesDir}/exportingVideo".also {
                    val file = File(it)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }

            val fileName =
                "${System.currentTimeMillis()}.$ext"

            val exportAudioPath =
                File(audioExportDir, fileName)

            val helper = af.currentExport!!

            // Falls back to the music file, then to the first clip's file, when there is no video.
            val mediaInput: VideoInput? =
                videoInput
                    ?: musicUrl?.let { FileSource(it) }
                    ?: audioClips.firstOrNull()?.file?.absolutePath?.let { FileSource(it) }

            val encodeParams =
                ExportConfig().apply {
                    // When there is no video, no music and no clips, no field here is set and
                    // setup receives a bare ExportConfig.
                    if (mediaInput != null) {
                        val videoDuration =
                            toVideoSource(mediaInput).use {
                                it.getDuration()
                            }

                        val musicDuration =
                            if (musicUrl != null) {
                                openMetadataFromPath(musicUrl).use {
                                    it.getDuration()
                                }
                            } else {
                                Duration.ZERO
                            }

                        // The latest clip end counts as the clip length: clips ending at 4 s and 9
                        // s give 9 s, and no clips give zero.
                        val totalDuration =
                            audioClips.maxOfOrNull {
                                it.playRange.endExclusive
                            } ?: 0.seconds

                        // The longest of the three durations drives both the progress fraction and
                        // the offset.
                        val allDuration =
                            maxOf(
                                videoDuration,
                                musicDuration,
                                totalDuration,
                            )

                        this.input = mediaInput
                        this.outputPath = exportAudioPath.absolutePath

                        if (musicUrl != null) {
                            // Music becomes a single entry starting at 0, with its full length and
                            // musicVolume as its volume.
                            this.videoClips =
                                listOf(musicUrl).mapTo(ArrayList()) { source ->
                                    AudioInfo().apply {
                                        path = source
                                        start = 0L
                                        duration = musicDuration.inWholeMicroseconds
                                        volume = musicVolume.toDouble()
                                    }
                                }
                        }

                        this.audioClips =
                            audioClips.mapTo(ArrayList()) {
                                // For example, a clip volume of 0.8 with musicVolume 0.5 becomes
                                // 0.4, while a musicVolume of 0 leaves 0.8 as it is.
                                it.toAudioInfo().apply {
                                    // The clip's own volume, scaled by musicVolume.
                                    volume = if (musicVolume > 0f) it.volume * musicVolume else it.volume
                                }
                            }

                        // The duration comes from mediaInput, which may be the music or the first
                        // clip file when there is no video.
                        val exportDuration =
                            allDuration - videoDuration

                        // The offset is the surplus in seconds: an input of 6 s with a longest
                        // duration of 9 s gives 3.0.
                        this.offset =
                            exportDuration
                                .inWholeMicroseconds
                                .div(1000000.0)
                        this.audioOnly = true

                        // Progress is the elapsed microseconds over allDuration, so 4,500,000 µs
                        // of 9 s gives 0.5.
                        this.progressListener =
                            { us -> af.mutableEvents.tryEmit(ExportProgress(us.toFloat() / allDuration.inWholeMicroseconds)) }

                        this.format = fileType

                        // A musicVolume of 0.5 gives an inverse of 2.0; at 0 the field is left
                        // unset rather than divided by zero.
                        if (musicVolume > 0f) {
                            this.inverseVolume = 1f / musicVolume
                        }
                    }
                }

            // setup must come before runExport, whose boolean decides which event follows.
            helper.setup(encodeParams)
            val success = helper.runExport()
            // The mime string is chosen per format for both the finished event and the failure
            // report.
            val mimeTypeStr =
                when (fileType) {
                    ExportFormat.WAV -> "audio/wav"
                    ExportFormat.M4A -> "audio/mp4a-latm"
                    else -> "audio/mpeg"
                }
            if (success) {
                af.mutableEvents.tryEmit(ExportFinishedEvent(exportAudioPath, mimeTypeStr, true))
            } else {
                // On failure, any partial output is deleted and the failure is reported at the
                // Exporting stage with the exporter's describeTracks as the message, then
                // ExportFailed is emitted.
                if (exportAudioPath.exists()) {
                    exportAudioPath.delete()
                }
                ExportReporter.reportFailure(
                    af.reporter,
                    mimeTypeStr,
                    exportAudioPath.name,
                    ExportStage.Exporting,
                    af.currentExport?.describeTracks,
                    taskId,
                )
                af.mutableEvents.tryEmit(
                    ExportFailed(
                        ExportErrorCode.ExportVideoFail.value,
                    ),
                )
            }
            // The exporter reference is cleared after both outcomes, so currentExport is set only
            // while an export runs.
            af.currentExport = null
        }
    }
}
