/*
 * Holds two constructor collaborators and a mutable current token; the companion keeps one shared
 * instance slot.
 */
package unnamed

class AuthTokenHolder(
    val localBroadcastManager: rp4,
    val authenticationTokenCache: c80
) {

    var currentToken: b80? = null

    companion object {
        var instance: AuthTokenHolder? = null
        val defaultConfig = rq6(3, 0)
    }
}
