package unnamed

import android.content.Context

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
    val contextLazy = LazyFactory.inject(Context::class.java)

    /**
     * Read once at construction. The subtitle repeats the title.
     */
    override val title: String =
        (contextLazy.value as Context).getString(2131888363)
    override val subtitle: String = title

    override fun undo() {
        (getEditor() as DefaultEditor).applyOffsets(oldChangeList)
    }

    override fun redo() {
        (getEditor() as DefaultEditor).applyOffsets(newChangeList)
    }
}
