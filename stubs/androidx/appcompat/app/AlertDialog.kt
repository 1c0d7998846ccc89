// Stand-in for androidx.appcompat's AlertDialog.Builder (AAR only): its AlertParams build a platform AlertDialog.
package androidx.appcompat.app

import android.content.Context
import android.content.DialogInterface

class AlertDialog {
    class Builder(private val context: Context, private val themeResId: Int) {
        @JvmField
        val P = AlertController.AlertParams()

        fun setTitle(title: CharSequence?) = apply { P.mTitle = title }

        /**
         * create gives a platform android.app.AlertDialog here, while the library's Builder gives
         * an androidx.appcompat AlertDialog.
         */
        fun create(): android.app.AlertDialog = android.app.AlertDialog.Builder(context, themeResId)
            .setTitle(P.mTitle)
            .setMessage(P.mMessage)
            .setPositiveButton(P.mPositiveButtonText, P.mPositiveButtonListener)
            .setNegativeButton(P.mNegativeButtonText, P.mNegativeButtonListener)
            .setNeutralButton(P.mNeutralButtonText, P.mNeutralButtonListener)
            .create()
    }
}

class AlertController {
    class AlertParams {
        @JvmField var mTitle: CharSequence? = null
        @JvmField var mMessage: CharSequence? = null
        @JvmField var mPositiveButtonText: CharSequence? = null
        @JvmField var mPositiveButtonListener: DialogInterface.OnClickListener? = null
        @JvmField var mNegativeButtonText: CharSequence? = null
        @JvmField var mNegativeButtonListener: DialogInterface.OnClickListener? = null
        @JvmField var mNeutralButtonText: CharSequence? = null
        @JvmField var mNeutralButtonListener: DialogInterface.OnClickListener? = null
    }
}
