/*
 * Bridges Retrofit callbacks to either a suspended coroutine or a RetryingCallback, with the
 * integer mode chosen at construction deciding which. onResponse and onFailure branch on mode and
 * then cast payload, so a payload must have the type its mode expects: a Continuation for 0 to 2,
 * a RetryingCallback otherwise. The same class also serves Animations, where the float
 * constructors store springs or a spec in payload and get reads them back by mode. The retrying
 * path keeps its attempt count on the callback itself and reschedules the call on a timer.
 */
package unnamed

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Animations
import androidx.compose.animation.core.FloatAnimationSpec
import androidx.compose.animation.core.FloatSpringSpec
import com.rennovel.foundation.log.Log
import com.rennovel.foundation.network.response.ErrorResponse
import java.io.IOException
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.coroutines.Continuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

/**
 * Response callback that resumes a [Continuation] or drives a [RetryingCallback],
 * and also hands out float specs by index.
 *
 * Modes 0..2 resume a continuation (and select how [get] reads the payload);
 * any other mode treats the payload as a [RetryingCallback].
 */
class CallbackAdapter<T> : Callback<T>, Animations {
    @JvmField
    val mode: Int

    @JvmField
    val payload: Any?

    constructor(payload: Any?, mode: Int) {
        this.mode = mode
        this.payload = payload
    }

    constructor(first: Float, second: Float, vector: AnimationVector) {
        mode = 0
        // Builds one spring per vector component with that component's value as the visibility
        // threshold. For a 2-component vector, get(0) and get(1) return different springs.
        payload = (0 until vector.size).map { index -> FloatSpringSpec(first, second, vector.get(index)) }
    }

    constructor(first: Float, second: Float) {
        mode = 1
        // A single spring with a fixed 0.01 threshold, returned for every index.
        payload = FloatSpringSpec(first, second, 0.01f)
    }

    constructor(spec: FloatAnimationSpec) {
        mode = 2
        payload = spec
    }

    /**
     * In mode 0 the index must be below the vector's size. Modes 1 and 2 ignore the index.
     */
    override fun get(index: Int): FloatAnimationSpec = when (mode) {
        0 -> (payload as List<*>)[index] as FloatSpringSpec
        1 -> payload as FloatSpringSpec
        else -> payload as FloatAnimationSpec
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<T>, result: Response<T>) {
        when (mode) {
            0 -> {
                if (result.isSuccessful) {
                    val body = result.body()
                    if (body == null) {
                        val request = call.request()
                        // Retrofit tags each request it builds with an Invocation, which supplies
                        // the service method name for the message. The !! throws if the tag is
                        // absent.
                        val invocation = request.tag(Invocation::class.java)!!
                        val method = invocation.method()
                        val e = KotlinNullPointerException(
                            "Response from " + method.declaringClass.name + "." + method.name +
                                " was null but response body type was declared as non-null"
                        )
                        (payload as Continuation<Any?>).resumeWith(Result.failure(e))
                    } else {
                        (payload as Continuation<Any?>).resumeWith(Result.success(body))
                    }
                } else {
                    (payload as Continuation<Any?>).resumeWith(Result.failure(HttpException(result)))
                }
            }
            // Unlike mode 0, a successful response with a null body resumes with null instead of
            // failing.
            1 -> {
                if (result.isSuccessful) {
                    (payload as Continuation<Any?>).resumeWith(Result.success(result.body()))
                } else {
                    (payload as Continuation<Any?>).resumeWith(Result.failure(HttpException(result)))
                }
            }
            // Hands back the raw Response whatever its status, so the caller must check it.
            2 -> {
                (payload as Continuation<Any?>).resumeWith(Result.success(result))
            }
            else -> {
                val fileData = call.request().url
                if (result.isSuccessful) {
                    Log.debug(RetryingCallback.TAG, "Network request %s success", fileData)
                    (payload as RetryingCallback<T?>).onSuccess(result.body())
                } else {
                    var code = result.code()
                    // Codes outside 200..599 map to a matching ErrorCode if one exists, else to
                    // GenericError. Codes inside that range become StatusError, so 404 gives
                    // StatusError(404), while 700 gives CodedError or GenericError.
                    var error: RequestError = if (200 > code || code >= 600) {
                        val errorCode = ErrorCode.values().firstOrNull { it.value == code }
                        if (errorCode != null) CodedError(errorCode, null) else GenericError(code, null)
                    } else {
                        StatusError(code, null)
                    }
                    val errorBody = result.errorBody()
                    // A body of unknown length (-1) or zero length is not parsed. A parsed body
                    // replaces both the code and the error, while a parse failure is only logged
                    // and keeps the status-based error.
                    if (errorBody != null && errorBody.contentLength() > 0L) {
                        try {
                            val errorResponse = JsonHolder.fromJson<ErrorResponse>(ErrorResponse::class.java, errorBody.source().readUtf8())
                            if (errorResponse != null) {
                                code = errorResponse.code
                                error = ErrorConverter.fromResponse(errorResponse)
                            }
                        } catch (e: Exception) {
                            Log.warn(RetryingCallback.TAG, "Unable to parse the error body.")
                        }
                    }
                    // If the body was parsed, the logged code is the server's code, not the HTTP
                    // status.
                    Log.warn(RetryingCallback.TAG, "Network request %s failed! (%d)", fileData, code)
                    (payload as RetryingCallback<T?>).onError(error)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(call: Call<T>, e: Throwable) {
        when (mode) {
            // Continuation modes pass the throwable through unchanged and never retry.
            0, 1, 2 -> {
                (payload as Continuation<Any?>).resumeWith(Result.failure(e))
            }
            else -> {
                val fileData = call.request().url
                val tag = RetryingCallback.TAG
                Log.warn(tag, "Network request %s failed, %s.", fileData, e.toString())
                val error: RequestError
                // Only IOExceptions are retried. Any other throwable is reported as GenericError
                // at once.
                if (e is IOException) {
                    val callback = payload as RetryingCallback<T?>
                    val attempt = callback.retryCount
                    val next = attempt + 1
                    callback.retryCount = next
                    // The check uses the count from before the increment. With maxRetries 3,
                    // failures at counts 0, 1 and 2 retry, and the fourth failure reports
                    // NetworkIoError.
                    if (attempt < callback.maxRetries) { // retry with a growing delay
                        // The delay doubles each time: 1000 shl 1 gives 2000 ms, then 4000, then
                        // 8000.
                        val delay = 1000L shl next
                        Log.debug(tag, "Retry network request:%d", delay)
                        // Each retry gets its own daemon timer, which is cancelled after its
                        // single task runs so the timer thread ends.
                        val timer = Timer(true)
                        timer.schedule(delay) {
                            try {
                                RetryTask(callback, call).run()
                            } finally {
                                timer.cancel()
                            }
                        }
                        // Returning skips onError, so the retried call reports the outcome later.
                        return
                    }
                    error = NetworkIoError(e)
                } else {
                    error = GenericError(e)
                }
                (payload as RetryingCallback<T?>).onError(error)
            }
        }
    }
}
