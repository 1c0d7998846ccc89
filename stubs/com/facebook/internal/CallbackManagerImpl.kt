// Stand-in for the Facebook SDK's callback manager implementation and its request codes (offset 0xface).
package com.facebook.internal

import android.content.Intent
import com.facebook.CallbackManager

class CallbackManagerImpl : CallbackManager {
    private val callbacks = HashMap<Int, Callback>()

    fun interface Callback {
        fun onActivityResult(resultCode: Int, data: Intent?): Boolean
    }

    fun registerCallback(requestCode: Int, callback: Callback) {
        callbacks[requestCode] = callback
    }

    /**
     * An unregistered request code gives false here, while the SDK also tries its static callbacks
     * for that code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbacks[requestCode]?.onActivityResult(resultCode, data) ?: false

    enum class RequestCodeOffset(private val offset: Int) {
        Login(0),
        Share(1);

        fun toRequestCode() = 0xface + offset
    }
}
