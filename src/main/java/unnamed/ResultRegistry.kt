package unnamed

import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.internal.CallbackManagerImpl

/** Takes the host's activity results and hands each to the callback registered for its request code. */
class ResultRegistry(private val callbacks: CallbackManagerImpl) {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        callbacks.onActivityResult(requestCode, resultCode, data)
}

/** The sign-in screen's result, passed on to the SDK's callback manager under the login request code. */
class LoginCallback(private val callbackManager: CallbackManager, private val registry: ResultRegistry) : CallbackManagerImpl.Callback {
    override fun onActivityResult(resultCode: Int, data: Intent?): Boolean =
        callbackManager.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), resultCode, data)
}
