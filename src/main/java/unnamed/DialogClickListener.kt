/*
 * Handles a dialog click in a way chosen by the title code. Codes 0 to 2 run the stored callback,
 * if there is one. Any other code rebuilds the host dialog's content from scrollHost(false) and
 * reapplies the host's title when it is set.
 */
package unnamed

import android.content.DialogInterface

class DialogClickListener(private val message: Any?, private val title: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (title) {
            0, 1, 2 -> (message as Function0<*>?)?.invoke()

            else -> {
                val window = message as DialogFragmentHost
                val view = window.scrollHost(false)
                window.dialog?.setContentView(view)
                val currentTitle = window.title
                if (currentTitle != null) {
                    window.setTitle(currentTitle)
                }
            }
        }
    }
}
