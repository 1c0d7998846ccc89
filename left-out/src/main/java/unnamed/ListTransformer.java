/*
 * Holds the state and settings of one text input session and turns a batch of edit commands into a
 * new field value. applyCommands copies the incoming list and puts an InitialEditCommand at its
 * head. It then runs the whole list through the input state's EditApplier and hands the result to
 * onValueChange.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListTransformer {
    public final InputState inputState;
    public final FieldState fieldState;
    public final FieldValue value;
    public final boolean editable;
    public final boolean singleLine;
    public final InputOptions options;
    public final OffsetMapper offsetMapper;
    public final EditorState editorState;
    public final InputScope scope;
    public final InputAdapter inputAdapter;
    public final Function1 onValueChange;
    public final int imeAction;

    public ListTransformer(InputState inputState, FieldState fieldState, FieldValue value, boolean editable, boolean singleLine, InputOptions options, OffsetMapper offsetMapper, EditorState editorState, InputScope scope, Function1 onValueChange, int imeAction) {
        // The adapter is always InputAdapters.DEFAULT, and no constructor argument can replace it.
        DefaultInputAdapter defaultAdapter = InputAdapters.DEFAULT;
        this.inputState = inputState;
        this.fieldState = fieldState;
        this.value = value;
        this.editable = editable;
        this.singleLine = singleLine;
        this.options = options;
        this.offsetMapper = offsetMapper;
        this.editorState = editorState;
        this.scope = scope;
        this.inputAdapter = defaultAdapter;
        this.onValueChange = onValueChange;
        this.imeAction = imeAction;
    }

    public final void applyCommands(List list) {
        EditApplier applier = this.inputState.editApplier;
        // Copying leaves the caller's list unchanged when the initial command is inserted. An
        // empty list still yields one command.
        List commands = CollectionsKt.toMutableList((Collection) list);
        commands.add(0, new InitialEditCommand());
        this.onValueChange.invoke(applier.apply(commands));
    }
}
