package unnamed

import android.content.Context
import java.io.File
import org.koin.java.KoinJavaComponent

/**
 * History entry for one sentence whose voice the Dart side changed: redo puts the new clip in its
 * place, undo puts the old item back.
 */
class ApplyVoiceModifiedCommand(
    private val trackType: TrackType,
    private val trackItem: TrackItem,
    private val result: VoiceModified,
    private val audioFile: File,
) : EditorBaseFragment() {
    private val title = KoinJavaComponent.get<Context>(Context::class.java).getString(R.string.history_change)

    override fun getTitle(): String = title

    override fun getSummary(): String = title

    override fun redo() {
        (editor as ClipSnapshotFactory).onRenderFinished(trackType, result, audioFile)
    }

    override fun undo() {
        (editor as ClipSnapshotFactory).audioClipManager.updateTrackItem(trackType, trackItem, true) {
            it.clip.sentence.id == trackItem.clip.sentence.id
        }
    }
}
