package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CommandHistory {
    private val commands: MutableList<EditCommand> = mutableListOf()
    private val _canUndo: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val canUndo: StateFlow<Boolean> = _canUndo
    private val _canRedo = MutableStateFlow(false)
    val canRedo: StateFlow<Boolean> = _canRedo
    private var cursor = -1

    /**
     * The new command goes right after the cursor. When the list holds 51 entries, the oldest is
     * dropped and the cursor stays put. For example, with the cursor at 49 the command is inserted
     * at 50 and then shifts to 49, under the cursor.
     */
    fun record(command: EditCommand) {
        // Drop commands that could have been redone
        if (cursor < commands.lastIndex) {
            while (cursor < commands.lastIndex) commands.removeLast()
            updateFlags()
        }
        commands.add(cursor + 1, command)
        if (commands.size > MAX_COMMANDS) {
            commands.removeFirst()
            updateFlags()
        } else {
            cursor++
            updateFlags()
        }
    }

    /** The command to undo; the cursor moves back over it. Null when there is none. */
    fun undo(): EditCommand? {
        if (cursor < 0) return null
        val command = commands[cursor--]
        updateFlags()
        return command
    }

    /** The command to redo; the cursor moves onto it. Null when there is none. */
    fun redo(): EditCommand? {
        if (cursor >= commands.lastIndex) return null
        val command = commands[++cursor]
        updateFlags()
        return command
    }

    fun updateFlags() {
        // A cursor of -1 means everything has been undone.
        _canUndo.value = commands.isNotEmpty() && cursor >= 0
        _canRedo.value = commands.isNotEmpty() && cursor < commands.lastIndex
    }

    companion object {
        private const val MAX_COMMANDS = 50
    }
}
