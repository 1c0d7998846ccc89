package unnamed

import android.content.Context
import org.koin.java.KoinJavaComponent

/**
 * Undo applies oldChangeList to the editor; redo applies newChangeList. [kind] is the clips' property that changes, as
 * the clip editor numbers them: 0 the pitch, 1 the speed, 2 the volume; 3 is the BGM track's volume (one change).
 */
class ChangeSummaryItem(
    oldChangeList: ArrayList<*>,
    newChangeList: ArrayList<*>,
    private val kind: Int = 0,
) : EditorBaseFragment() {

    @JvmField
    val oldChangeList: List<*> = oldChangeList

    @JvmField
    val newChangeList: List<*> = newChangeList

    @JvmField
    val contextLazy = KoinJavaComponent.inject<Context>(Context::class.java)

    /**
     * Read once at construction. The subtitle repeats the title.
     */
    private val title: String =
        (contextLazy.value as Context).getString(2131888363)
    private val subtitle: String = title

    override fun getTitle(): String = title

    override fun getSummary(): String = subtitle

    override fun undo() {
        apply(oldChangeList as List<ClipChange>)
    }

    override fun redo() {
        apply(newChangeList as List<ClipChange>)
    }

    private fun apply(changes: List<ClipChange>) {
        val clipEditor = editor as ClipSnapshotFactory
        when (kind) {
            0 -> clipEditor.applyOffsets(changes)
            1 -> clipEditor.applyDurations(changes)
            2 -> clipEditor.applyFades(changes)
            else -> clipEditor.audioClipManager.setTrackVolume(TrackType.Bgm, changes.single().value)
        }
    }
}
