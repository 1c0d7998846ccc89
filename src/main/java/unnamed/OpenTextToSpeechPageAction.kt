/*
 * A no-argument callable that opens the text-to-speech page. When the playhead is at or past the
 * limit it opens the limit page instead. Otherwise it first stores the playhead position, as a
 * Duration, in the view model's elapsedTime.
 */
package unnamed

import androidx.navigation.NavHostController
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class OpenTextToSpeechPageAction(
    private val project: TimelineState,
    private val navigator: NavHostController,
    private val audioEditor: AudioEditorViewModel,
    private val projectFolder: String,
    private val projectId: Int
) : () -> Unit {

    override fun invoke() {
        // The check is inclusive, so a playhead of exactly 3,600,000 already opens
        // "/ContentLimitExceeded".
        if (project.playheadPosition.intValue >= MAX_AUDIO_DURATION) {
            NavigationHelper.navigate(navigator, "/ContentLimitExceeded")
        } else {
            val duration =
                project.playheadPosition.intValue.toDuration(DurationUnit.MILLISECONDS)
            audioEditor.elapsedTime = duration
            NavigationHelper.navigate(
                "/voice/text_to_speech_page",
                mapOf("project_folder" to projectFolder, "project_id" to projectId)
            )
        }
    }

    companion object {
        /**
         * The playhead is read as milliseconds, so this limit is one hour.
         */
        private val MAX_AUDIO_DURATION = 3600000
    }
}
