package unnamed

/**
 * Runs edit commands against the clip editor and keeps them in the journal for undo and redo.
 */
class HistoryManager(val editor: AudioEditorApi, val snapFactory: ClipSnapshotFactory) {
    val journal = CommandHistory()
    val stateHolder: CommandHistory get() = journal

    /** Readies the command to be undone and redone on the clip editor, without applying or recording it. */
    fun addCommand(command: EditCommand) {
        (command as? EditorBaseFragment)?.editor = snapFactory
    }

    /** Applies the command, unless it is already applied, and records it. */
    fun execute(command: EditCommand, applied: Boolean) {
        addCommand(command)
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
