package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.fragment.app.DialogFragment

typealias RefusedCallback = () -> Unit

typealias UnauthorizedCallback = (List<String>) -> Unit

/** The permission dialog's positive button (kind 0 audio, 1 camera, 2 storage): opens the app's settings page. */
class PositiveCallback(private val context: Context, private val onOpened: (() -> Unit)?, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        context.openAppSettings()
        onOpened?.invoke()
    }
}

/** Names that AlertDialogFragment reads and writes on its DialogFragment. */
open class BaseDialogFragment : DialogFragment() {
    var dialogName: String = ""

    var dialogCancelable: Boolean
        get() = isCancelable
        set(value) { isCancelable = value }

    val shownDialog: Dialog? get() = dialog

    var dismissListener: DialogInterface.OnDismissListener? = null
}

/** The dialog whose content DialogClickListener's other kinds rebuild. */
interface DialogFragmentHost {
    val dialog: Dialog?
    val title: CharSequence?
    fun scrollHost(scrollable: Boolean): View
    fun setTitle(title: CharSequence)
}

class ToastHelper {
    var message: CharSequence = ""

    fun show(context: Context) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
