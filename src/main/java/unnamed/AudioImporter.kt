package unnamed

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The editor's audio export: mixes the clips (and a video's or music's sound) into an audio file,
 * and saves a file to the shared media store.
 */
interface AudioImporter {
    val exportState: AudioExportState

    fun getEventSink(): SharedFlow<ExportStatus>

    fun saveToMediaStore(context: Context, file: File, mimeType: String, taskId: Int): ExportResult

    fun exportAudio(
        context: Context,
        videoUri: Uri?,
        mimeType: MimeTypeEnum,
        musicUrl: String?,
        audioClips: List<AudioClip>,
        musicVolume: Float,
        taskId: Int,
    )
}

/** The audio export's status events, its BI reporter and the export that runs. */
class AudioExportState {
    val mutableEvents = MutableSharedFlow<ExportStatus>(replay = 1, extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<ExportStatus> = mutableEvents
    val reporter = ExportReporter()
    var currentExport: MediaExporter? = null
}
