package unnamed

class LoginResultRegistry {
    val callbackManager: yr4 = yr4.a()
    val resultRegistry: ResultRegistry

    init {
        val callbacks = os0()
        resultRegistry = ResultRegistry(callbacks)
        val requestCode = ns0.Login.toRequestCode()
        // The login callback gets both the callback manager and the registry it joins.
        val loginCallback = LoginCallback(callbackManager, resultRegistry)
        callbacks.a[requestCode] = loginCallback
    }
}
