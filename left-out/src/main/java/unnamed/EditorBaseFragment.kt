package unnamed

abstract class EditorBaseFragment : EditorComponent {
    /**
     * Must be assigned before first read, or lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var editor: AudioClipEditorApi
}
