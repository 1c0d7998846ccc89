package unnamed

import java.io.File

/** What an export reports to its screen or service while it runs. */
sealed class ExportStatus

/** fraction: the share of the output written, 0..1. */
data class ExportProgress(val fraction: Float) : ExportStatus()

data class ExportFinishedEvent(val output: File, val mimeType: String, val flag: Boolean) : ExportStatus()

data class ExportFailed(val code: Int) : ExportStatus()

enum class ExportErrorCode(val value: Int) {
    UserCancel(1),
    ExportVideoFail(2),
}

/** Where an export stood when it failed, as its BI event names it. */
enum class ExportStage {
    Exporting,
    SaveToAlbum,
}

/** The outcome of saving an exported file to the shared media store. */
sealed class ExportResult {
    /** Nothing saved yet. */
    object None : ExportResult()
}

data class ExportFailure(val reason: SaveFailReason, val message: String) : ExportResult()

enum class SaveFailReason {
    SourceFileUnExist,
    SaveToAlbumFail,
}

/** The audio formats that the editor exports. */
enum class MimeTypeEnum {
    Mp3,
    Wav,
    M4a,
}
