package unnamed

/** An edit that the history can undo and redo. */
interface EditCommand {
    fun getTitle(): String

    fun getSummary(): String

    fun undo()

    fun redo()
}

/** One clip's new value of the edited property. */
data class ClipChange(val clipId: String, val value: Double)
