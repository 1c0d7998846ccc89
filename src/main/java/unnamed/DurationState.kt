package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay

/**
 * The recording panel's state (DurationField): a take's countdown and running time, whether this panel has recorded,
 * and the language the takes are recognized in. It drives [viewModel]'s recorder, whose collectTracks the panel's
 * host runs while the panel shows; each stopped take lands on the record track right after the last.
 */
class DurationState(expanded: Boolean) {
    var viewModel: AudioEditorViewModel? = null
    /** Runs when the takes are kept (the panel's check button). */
    var onSubmit: () -> Unit = {}

    private val expanded = mutableStateOf(expanded)
    val countdown = mutableIntStateOf(0)
    val isCountingDown: Boolean get() = countdown.intValue > 0
    var duration by mutableStateOf(Duration.ZERO)
        private set
    var hasRecording by mutableStateOf(false)
        private set
    /** The device's language if it can be recognized, else the first. */
    var selectedLanguage: AsrLanguage? by mutableStateOf(
        AsrLanguage.entries.firstOrNull { Locale.forLanguageTag(it.langTag).language == Locale.getDefault().language }
            ?: AsrLanguage.entries.first()
    )
        private set
    /** The record track's clips from before this panel's first take (clear keeps them). */
    private var before: List<String>? = null

    /** A take runs (or counts down to start). */
    fun isExpanded(): Boolean = expanded.value

    fun selectLanguage(language: AsrLanguage) {
        selectedLanguage = language
    }

    /** Starts a take (after a countdown), or stops the running one. */
    fun toggle() {
        val viewModel = viewModel!!
        if (!isExpanded()) {
            before = before ?: viewModel.recordTrackItemsFlow.value.map { it.id }
            countdown.intValue = COUNTDOWN
            expanded.value = true
        } else {
            hasRecording = hasRecording || !isCountingDown
            countdown.intValue = 0
            expanded.value = false
            viewModel.stopRecording(selectedLanguage!!)
        }
    }

    /** While a take is expanded: counts down, starts the recorder, then keeps [duration] (all takes) running. */
    suspend fun trackDuration() {
        if (!isExpanded()) return
        while (isCountingDown) {
            delay(1.seconds)
            countdown.intValue--
        }
        viewModel!!.audioRecordManager.isRecordingFlow.value = true
        val start = TimeSource.Monotonic.markNow()
        val recorded = duration
        while (true) {
            duration = recorded + start.elapsedNow()
            delay(100)
        }
    }

    /** Deletes this panel's takes from the record track. */
    fun clear() {
        val kept = before ?: return
        val viewModel = viewModel!!
        viewModel.deleteTrackItems(TrackType.Record, viewModel.recordTrackItemsFlow.value.map { it.id } - kept.toSet())
        reset()
    }

    /** Keeps the takes on the record track. */
    fun submit() {
        reset()
        onSubmit()
    }

    private fun reset() {
        before = null
        hasRecording = false
        duration = Duration.ZERO
    }

    companion object {
        const val COUNTDOWN = 3
    }
}
