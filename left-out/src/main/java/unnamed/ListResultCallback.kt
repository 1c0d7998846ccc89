/*
 * Handles a list result by converting it with applyCommands. It notifies the SelectionUpdater
 * currently held in holder, if any, with a null first argument, then passes the same converted
 * list to callback.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ListResultCallback(
    private val converter: CommandApplier,
    private val callback: ValueChangeCallback,
    private val holder: Ref.ObjectRef<SelectionUpdater?>
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val list = p1 as List<*>
        val selectionUpdater = holder.element
        val booleanList = converter.applyCommands(list)
        selectionUpdater?.notifySelectionChanged(
            null,
            booleanList
        )
        this.callback(booleanList)
    }
}
