/*
 * Pushes a new editor state into an editor session and tells the input method about it.
 * notifySelectionChanged acts only while this updater is the connection holder's current one. It
 * stores the state on the session and its live listeners and resets the session's metrics. It then
 * takes one of three paths: restart input, per-listener updates, or a single selection update.
 */
package unnamed

import android.view.inputmethod.InputMethodManager

class SelectionUpdater(
    val inputConnection: ConnectionHolder,
    val editorState: SessionHandle,
) {
    fun notifySelectionChanged(oldValue: y48?, newState: y48) {
        if (inputConnection.current.get() != this) {
            return
        }

        // Both changes are measured against the session's stored state, which is overwritten just
        // below, so this comparison must come first.
        val current = editorState as EditorSession
        val oldSelection = current.state.b
        val newSelection = newState.b
        val selectionChanged = !TextRangeUtils.sameRange(oldSelection, newSelection)
        val newComposition = newState.c
        val compositionChanged = current.state.c != newComposition
        val needsUpdateSelection = selectionChanged || compositionChanged
        current.state = newState
        // The loop runs over a copy of the listener list, and cleared weak references are skipped.
        for (weakRef in ArrayList(current.listeners)) {
            weakRef.get()?.state = newState
        }

        val metrics = current.metrics
        metrics.composition = null
        metrics.highlight = null
        metrics.marked = null
        metrics.mode = ModeDefaults.default
        metrics.decorations = null
        metrics.extras = null

        val valueUnchanged = oldValue == newState
        val imeTarget = current.imeTarget
        if (!valueUnchanged) {
            // Input restarts when the a.c values differ, or when the selection is unchanged but
            // the composition changed; a null oldValue never restarts.
            if (oldValue != null && (oldValue.a.c != newState.a.c || TextRangeUtils.sameRange(oldValue.b, newSelection) && oldValue.c != newComposition)) {
                val newImeTarget = imeTarget as ImeTargetImpl
                val imm = newImeTarget.imm.value as InputMethodManager
                imm.restartInput(newImeTarget.view)
            } else {
                for (weakTarget in ArrayList(current.listeners)) {
                    val target = weakTarget.get() ?: continue
                    val state = current.state
                    // Only targets whose isBatching is true receive the state, extracted text when
                    // extractRequested is set, and the selection.
                    if (target.isBatching) {
                        target.state = state
                        if (target.extractRequested) {
                            val extractedText = state.toExtractedText()
                            val imeTarget2 = imeTarget as ImeTargetImpl
                            val imm = imeTarget2.imm.value as InputMethodManager
                            imm.updateExtractedText(imeTarget2.view, target.token, extractedText)
                        }

                        // A missing composition is reported as -1 for both ends.
                        val start = state.c?.let { TextRangeUtils.start(it.packed) } ?: -1
                        val end = state.c?.let { TextRangeUtils.end(it.packed) } ?: -1
                        val selection = state.b
                        val imeTarget2 = imeTarget as ImeTargetImpl
                        val imm = imeTarget2.imm.value as InputMethodManager
                        imm.updateSelection(imeTarget2.view, TextRangeUtils.start(selection), TextRangeUtils.end(selection), start, end)
                    }
                }
            }
        } else if (needsUpdateSelection) {
            val s = TextRangeUtils.start(newSelection)
            val e = TextRangeUtils.end(newSelection)
            val comp = current.state.c
            val start = comp?.let { TextRangeUtils.start(it.packed) } ?: -1
            val end = current.state.c?.let { TextRangeUtils.end(it.packed) } ?: -1
            val imeTarget2 = imeTarget as ImeTargetImpl
            val imm = imeTarget2.imm.value as InputMethodManager
            imm.updateSelection(imeTarget2.view, s, e, start, end)
        }
    }
}
