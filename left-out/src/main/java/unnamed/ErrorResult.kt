/*
 * Wraps a NetworkError as a failed web API result, printed as Error(error=…).
 */
package unnamed

import com.rennovel.foundation.network.WebApiResult

data class ErrorResult(
    val error: NetworkError
) : WebApiResult() {
    override fun toString(): String = "Error(error=$error)"
}
