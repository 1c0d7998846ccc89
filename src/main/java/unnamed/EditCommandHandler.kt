package unnamed

import com.rennovel.foundation.log.Log

/** How an edit command reaches the project and its history. */
enum class ApplyStrategy {
    UpdateAndApply,
    UpdateWithoutApply,
    ApplyCommandWithoutUpdate,
}

/**
 * The editor's edits into the project: the arguments are (ApplyStrategy, EditCommand, Boolean).
 */
class EditCommandHandler(
    @JvmField val viewModel: AudioEditorViewModel,
) : (Any, Any, Any) -> Unit {
    /**
     * The arguments are (ApplyStrategy, EditCommand, Boolean). A mismatch throws ClassCastException.
     */
    override fun invoke(applyStrategy: Any, any: Any, removeOldest: Any) {
        val command = any as EditCommand
        val removeOldest = removeOldest as Boolean
        when (applyStrategy as ApplyStrategy) {
            ApplyStrategy.UpdateAndApply -> viewModel.applyCommand(
                command,
                removeOldest
            )

            ApplyStrategy.UpdateWithoutApply -> {
                // Always passes true here, whatever removeOldest holds.
                viewModel.applyCommand(command, true)
            }

            ApplyStrategy.ApplyCommandWithoutUpdate -> {
                // Records the command in history and journal without applying it, and only
                // when removeOldest is false. Otherwise nothing happens.
                if (!removeOldest) {
                    val historyManager = viewModel.historyManager
                    historyManager.addCommand(command)
                    historyManager.journal.record(command)
                    Log.info(
                        Log.Tag.App,
                        "pushCommandWithoutExecute: ${command.javaClass.simpleName}"
                    )
                }
            }
        }
    }
}
