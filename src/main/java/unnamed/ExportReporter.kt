package unnamed

import com.rennovel.export.bi.AudioExportFail

/**
 * Sends the BI events of an audio export's outcome (AudioExportSuccess, AudioExportFail).
 * projectSource is how the project was started, as the events carry it.
 */
class ExportReporter {
    var projectSource: String = ""

    fun report(taskId: Int, event: PageEvent) {
        IntelligenceAnalytics.track(event, event.javaClass)
    }

    companion object {
        @JvmStatic
        fun reportFailure(
            reporter: ExportReporter,
            mimeType: String,
            fileName: String,
            stage: ExportStage,
            detail: String?,
            taskId: Int,
        ) {
            val event = AudioExportFail(
                stage = stage.name,
                mimeType = mimeType,
                fileName = fileName,
                errorMessage = detail,
                projectSource = reporter.projectSource,
            )
            reporter.report(taskId, event)
        }
    }
}
