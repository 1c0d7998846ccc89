/*
 * Creates a public callback manager and a ResultRegistry around a separate CallbackManagerImpl. A
 * LoginCallback built from both is registered on that separate instance under the Login request
 * code.
 */
package unnamed

import com.facebook.CallbackManager
import com.facebook.internal.CallbackManagerImpl

class LoginResultRegistry {
    val callbackManager: CallbackManager = CallbackManager.Factory.create()
    val resultRegistry: ResultRegistry

    init {
        val callbacks = CallbackManagerImpl()
        resultRegistry = ResultRegistry(callbacks)
        val requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()
        val loginCallback = LoginCallback(callbackManager, resultRegistry)
        callbacks.registerCallback(requestCode, loginCallback)
    }
}
