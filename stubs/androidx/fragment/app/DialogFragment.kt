// Stand-in for androidx.fragment's DialogFragment: show() attaches it, creates its dialog and shows it.
package androidx.fragment.app

import android.app.Dialog
import android.os.Bundle

open class DialogFragment : Fragment() {
    var isCancelable = true
    var dialog: Dialog? = null
        private set

    open fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext())

    fun show(manager: FragmentManager, tag: String?) {
        manager.add(this, tag)
        onCreate(null)
        dialog = onCreateDialog(null).also {
            it.setCancelable(isCancelable)
            it.show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
