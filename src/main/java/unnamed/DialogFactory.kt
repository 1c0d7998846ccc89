/*
 * Builds an AlertDialogFragment whose texts, buttons and style travel to it as Bundle arguments,
 * while the click callbacks are set directly as fields. Each returned fragment is new, with no
 * neutral or dismiss listener.
 */
package unnamed

import android.os.Bundle

object DialogFactory{


    fun newInstance(
        positiveButton: Int,
        message: Int,
        onPositiveClick: PositiveCallback,
        onNegativeClick: DialogClickListener
    ): AlertDialogFragment {

         val msgId = Integer.valueOf(message)
        // The positive and negative button labels and the style are fixed resource ids; only the
        // title and message vary per call.
        val posId = Integer.valueOf(0x7f12047c)
        val negId = Integer.valueOf(0x7f12065c)
        val cancelable = false
        val themeId = 0x7f13030f
        val arguments = Bundle().apply{
            // The value passed as positiveButton is stored under titleId.
            putInt("titleId", positiveButton)
            putInt("messageId", msgId)
            putInt("posButtonId", posId)
            putInt("negButtonId", negId)
            putBoolean("cancelable", cancelable)
            putInt("styleResId", themeId)
        }
        val fragment =  AlertDialogFragment()
        fragment.arguments = arguments
        fragment.posListener= onPositiveClick
        fragment.negListener= onNegativeClick
        fragment.neutralListener = null
        fragment.dismissListener = null
        return fragment
    }
}
