package unnamed

import android.content.Context
import org.koin.java.KoinJavaComponent

/**
 * Undo applies oldChangeList to the editor; redo applies newChangeList.
 */
class ChangeSummaryItem(
    oldChangeList: ArrayList<*>,
    newChangeList: ArrayList<*>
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
        (editor as ClipSnapshotFactory).applyOffsets(oldChangeList as List<ClipChange>)
    }

    override fun redo() {
        (editor as ClipSnapshotFactory).applyOffsets(newChangeList as List<ClipChange>)
    }
}
