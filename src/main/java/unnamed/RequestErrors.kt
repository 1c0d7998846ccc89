package unnamed

import com.rennovel.foundation.log.Log
import com.rennovel.foundation.network.response.ErrorResponse
import java.io.IOException
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback

/** Why a request failed, as CallbackAdapter reports it to a RetryingCallback. */
sealed class RequestError(val code: Int, val cause: Throwable?)

/** A code the app knows: its message is errorCode.localizedString(context). */
class CodedError(val errorCode: ErrorCode, cause: Throwable?) : RequestError(errorCode.value, cause)

class GenericError(code: Int, cause: Throwable?) : RequestError(code, cause) {
    constructor(cause: Throwable) : this(-1, cause)
}

/** An HTTP status that the server sent without an error body. */
class StatusError(code: Int, cause: Throwable?) : RequestError(code, cause)

class NetworkIoError(cause: IOException) : RequestError(-1, cause)

object ErrorConverter {
    fun fromResponse(response: ErrorResponse): RequestError {
        val errorCode = ErrorCode.values().firstOrNull { it.value == response.code }
        val cause = response.message?.let { IOException(it) }
        return if (errorCode != null) CodedError(errorCode, cause) else GenericError(response.code, cause)
    }
}

/** A request callback that CallbackAdapter retries on I/O failures, up to maxRetries times. */
abstract class RetryingCallback<T>(val maxRetries: Int = 2) {
    var retryCount = 0

    open val callback: Callback<T>? get() = CallbackAdapter(this, 3)

    abstract fun onSuccess(result: T?)

    abstract fun onError(error: RequestError)

    companion object {
        val TAG = Log.Tag.Network
    }
}

/** Sends a failed call again with the same callback. */
class RetryTask<T>(private val callback: RetryingCallback<T?>, private val call: Call<T>) : TimerTask() {
    override fun run() {
        call.clone().enqueue(CallbackAdapter(callback, 3))
    }
}
