/*
 * Abstract EditCommand base whose editor must be set before any access.
 */
package unnamed

abstract class EditorBaseFragment : EditCommand {
    lateinit var editor: AudioClipEditorApi
}
