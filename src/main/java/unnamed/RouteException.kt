/*
 * Keeps the first connect IOException as cause and in initialException; lastException starts equal
 * to it and can be reassigned.
 */
package unnamed

import java.io.IOException

class RouteException(firstConnectException: IOException) : RuntimeException(firstConnectException) {
    val initialException: IOException = firstConnectException
    var lastException: IOException = firstConnectException
}
