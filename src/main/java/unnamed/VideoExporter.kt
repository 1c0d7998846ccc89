package unnamed

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.rennovel.export.bi.VideoExportFail
import com.rennovel.foundation.log.Log
import java.io.File
import java.io.Serializable
import kotlin.reflect.KClass

/** The keys of an exporter's creation extras. */
object ExportKeys {
    @JvmField
    val EXPORT_ID = object : CreationExtras.Key<String> {}
}

/** The quality chosen for an export: size, frame rate and bitrate, the BGM volume, and the index its BI events carry. */
data class ClipInfo(
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val bitRate: Int,
    val musicVolume: Float,
    val index: Int,
) : Serializable

/** What the export service runs. */
interface ExportListener

/** The export in hand: the exporter that the activity, its screen and the service share, and its job. */
class ExportSession {
    var job: kotlinx.coroutines.Job? = null
    var listener: ExportListener? = null
}

/**
 * One video export: VideoExportActivity fills it in (video, BGM, project folder, quality), VideoExportService runs it
 * (startExport/stopExport), the export screen watches exportResult (the export) and progressState (the album copy).
 */
class VideoExporter(val exportId: String) : ViewModel(), ExportListener {
    var sourceUri: Uri? = null

    /** The BGM file. */
    var sourcePath: String? = null
    var projectFolder: String = ""
    var clipInfo: ClipInfo? = null

    val exportResult = MutableLiveData<ExportStatus>()
    val exportResultView: LiveData<ExportStatus> get() = exportResult
    val progressState = MutableLiveData<ExportResult>(ExportResult.None)
    val storageChecker = AppEventsVideoSaver.VIDEO_SAVER

    @Volatile
    private var exporter: MediaExporter? = null

    @Volatile
    private var stopped = false

    /**
     * Exports the video with the project's unmuted voice tracks and the BGM in place of its own sound, into
     * filesDir/exportingVideo; the project's cuts are none.
     */
    suspend fun startExport(context: Context) {
        val uri = sourceUri
        if (uri == null) {
            exportResult.postValue(ExportFailed(ExportErrorCode.ExportVideoFail.value))
            return
        }
        val input = MediaUri(context, uri)
        val folder = File(String.format("%s/%s", context.filesDir, "exportingVideo")).apply { mkdirs() }
        val output = File(folder, "${System.currentTimeMillis()}.mp4")
        val loader = ShotTimelineLoader(AudioSource(projectFolder))
        val (speech, tts, record) = loader.loadTimeline(loader.loadRawAudioClips().orEmpty())
        val flags = loader.loadTrackConfig() ?: ExportSegmentFlags.DEFAULT
        val voices = listOf(speech.items to flags.speechMuted, tts.items to flags.ttsMuted, record.items to flags.recordMuted)
            .filterNot { it.second }.flatMap { it.first }.map { it.clip.toAudioInfo() }
        val bgmVolume = if (flags.bgmMuted) 0.0 else clipInfo?.musicVolume?.toDouble() ?: flags.bgmVolume
        val lengthUs = BaseProcessThread.computeDurationMs(input, 0.0) * 1000
        val config = ExportConfig().apply {
            this.input = input
            outputPath = output.path
            format = ExportFormat.MP4
            enhance = true
            audioClips = ArrayList(voices)
            videoClips = sourcePath?.let { bgm ->
                val bgmLengthUs = (MediaUtils2.getDurationMs(MediaMetadataRetriever(), bgm) ?: 0L) * 1000
                arrayListOf(AudioInfo().apply { path = bgm; duration = bgmLengthUs; volume = bgmVolume })
            }
            clipInfo?.let {
                transcode = true
                outputSize = Size(it.width, it.height)
                bitrate = it.bitRate
                frameRate = it.frameRate
            }
            progressListener = { timeUs ->
                if (lengthUs > 0) exportResult.postValue(ExportProgress((timeUs.toFloat() / lengthUs).coerceIn(0f, 1f)))
            }
        }
        val mediaExporter = MediaExporter().also { exporter = it }
        mediaExporter.setup(config)
        val done = !stopped && mediaExporter.runExport()
        exporter = null
        Log.info(Log.Tag.Project, "export $exportId done: $done ${mediaExporter.describeTracks}")
        exportResult.postValue(
            when {
                done -> ExportFinishedEvent(output, "video/mp4", true)
                stopped -> ExportFailed(ExportErrorCode.UserCancel.value)
                else -> ExportFailed(ExportErrorCode.ExportVideoFail.value)
            }
        )
    }

    /** Stops a running export; it then ends as cancelled by the user. */
    fun stopExport() {
        stopped = true
        exporter?.let { running ->
            running.videoTrack?.cancelled = true
            running.audioTrack?.cancelled = true
        }
    }

    val eventDispatcher = ExportReporter()

    /** Reports a failed step of the export with the room left on the device. */
    fun reportEvent(path: String, stage: ExportStage, freeSpace: Long, message: String) {
        Log.warn(Log.Tag.Project, "export $exportId failed at $stage ($path): $message")
        val shotId = projectFolder.split("/").lastOrNull() ?: ""
        eventDispatcher.report(
            clipInfo?.index ?: -1,
            VideoExportFail(stage = stage.name, freeSpace = freeSpace, shotId = shotId, errorMessage = message),
        )
    }

    companion object {
        @JvmField
        val sessionLazy = lazy { ExportSession() }

        /** Gives the session's exporter for the same export id, else a new one that becomes the session's. */
        @JvmField
        val factory: Lazy<ViewModelProvider.Factory> = lazy {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
                    val id = extras[ExportKeys.EXPORT_ID] ?: ""
                    val session = sessionLazy.value
                    val current = session.listener
                    if (current is VideoExporter && current.exportId == id) return current as T
                    return VideoExporter(id).also { session.listener = it } as T
                }
            }
        }
    }
}
