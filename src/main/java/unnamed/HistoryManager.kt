package unnamed

/**
 * Runs edit commands against the clip editor and keeps them in the journal for undo and redo.
 */
class HistoryManager(val editor: AudioEditorApi, val snapFactory: ClipSnapshotFactory) {
    val journal = CommandHistory()
    val stateHolder: CommandHistory get() = journal

    /** Applies the command, unless it is already applied, and records it. */
    fun execute(command: EditCommand, applied: Boolean) {
        (command as? EditorBaseFragment)?.editor = snapFactory
        if (!applied) command.redo()
        journal.record(command)
    }

    fun undo() {
        journal.undo()?.undo()
    }

    fun redo() {
        journal.redo()?.redo()
    }
}
