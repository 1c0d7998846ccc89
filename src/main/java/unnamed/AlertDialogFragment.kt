/*
 * Builds an AlertDialog from fragment arguments. onCreate reads resource ids, literal strings, a
 * cancelable flag, an optional theme and a dialog name from the arguments bundle. onCreateDialog,
 * which the fragment lifecycle runs afterwards, resolves the ids to text and sets the title, the
 * message and up to three buttons. The button listeners are public fields set by the caller and
 * are read only while the dialog is built, so they must be assigned before onCreateDialog runs.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

class AlertDialogFragment() : BaseDialogFragment() {
    private var titleId: Int? = null
    private var messageId: Int? = null
    private var posButtonId: Int? = null
    private var negButtonId: Int? = null
    private var neutralButtonId: Int? = null
    private var titleText: String? = null
    private var messageText: String? = null
    private var posButtonText: String? = null
    private var negButtonText: String? = null
    private var neutralButtonText: String? = null
    var posListener: DialogInterface.OnClickListener? = null
    var negListener: DialogInterface.OnClickListener? = null
    var neutralListener: DialogInterface.OnClickListener? = null
    /**
     * Stays true when the fragment has no arguments, because onCreate reads it only from a
     * non-null bundle.
     */
    private var cancelable = true

    // Theme resource used when no "styleResId" argument is given
    private var styleResId: Int = 2131952399

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), styleResId)

        // The ids are resolved into the text fields first, so an id argument overrides a literal
        // string argument for the same part.
        titleId?.let { titleText = getString(it) }
        messageId?.let { messageText = getString(it) }
        posButtonId?.let { posButtonText = getString(it) }
        negButtonId?.let { negButtonText = getString(it) }
        neutralButtonId?.let { neutralButtonText = getString(it) }

        titleText?.let { builder.setTitle(it) }

        // These fields are written straight into the builder's P parameters. A button appears
        // whenever its text is set, even if its listener field is still null.
        messageText?.let { builder.P.mMessage = it }
        posButtonText?.let {
            builder.P.mPositiveButtonText = it
            builder.P.mPositiveButtonListener = posListener
        }
        negButtonText?.let {
            builder.P.mNegativeButtonText = it
            builder.P.mNegativeButtonListener = negListener
        }
        neutralButtonText?.let {
            builder.P.mNeutralButtonText = it
            builder.P.mNeutralButtonListener = neutralListener
        }

        // Hands the flag to the base class, and also applies it to shownDialog when that is
        // non-null.
        dialogCancelable = cancelable
        shownDialog?.setCancelable(cancelable)

        return builder.create()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so 0 counts as absent and becomes null. A null
     * arguments bundle also gives null.
     */
    fun getIntArgument(name: String): Int? {
        val intArgument = arguments?.getInt(name)

        return if (intArgument == DEFAULT_FLAGS) null else intArgument
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to the simple class name both when the key is missing and when there are no
        // arguments.
        dialogName =
            arguments?.getString("dialogName", AlertDialogFragment::class.java.simpleName)
                ?: AlertDialogFragment::class.java.simpleName
        titleId = getIntArgument("titleId")
        messageId = getIntArgument("messageId")
        posButtonId = getIntArgument("posButtonId")
        negButtonId = getIntArgument("negButtonId")
        neutralButtonId = getIntArgument("neutralButtonId")

        titleText = arguments?.getString("titleText")
        messageText = arguments?.getString("messageText")
        posButtonText = arguments?.getString("posButtonText")
        negButtonText = arguments?.getString("negButtonText")
        neutralButtonText = arguments?.getString("neutralButtonText")

        arguments?.let {
            cancelable = it.getBoolean("cancelable", true)
        }

        // The default theme is replaced only by a non-zero styleResId argument.
        getIntArgument("styleResId")?.let { styleResId = it }
    }

    private companion object {
        private const val DEFAULT_FLAGS = 0
    }
}
