/*
 * Adapts an untyped result callback to one that expects a map. A success value is cast to Map
 * without a check. A FlutterError with the code toManyRequests becomes a TooManyRequestsException
 * and needs a non-null message. Every other failure is passed on unchanged.
 */
package unnamed

import unnamed.FlutterError

class MapResultHandler<K, V>(
    private val callback: (Result<Map<K, V>>) -> Unit
) : (Result<Any?>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Result<Any?>) {
        result.onSuccess {
            callback(Result.success(it as Map<K, V>))
        }
        result.onFailure {
            if (it is FlutterError) {
                if (it.code == "toManyRequests") {
                    callback(Result.failure(TooManyRequestsException(it.message!!, null)))
                } else {
                    callback(Result.failure(it))
                }
            } else {
                callback(Result.failure(it))
            }
        }
    }
}
