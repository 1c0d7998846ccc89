package unnamed

import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult

/** Answers showInAppMessage once the store has shown (or had no need to show) its messages. */
class PurchaseCallbackAdapter(val kind: Int, private val callback: (Result<Any?>) -> Unit) : InAppMessageResponseListener {
    override fun onInAppMessageResponse(result: InAppMessageResult) {
        callback(Result.success(null))
    }
}
