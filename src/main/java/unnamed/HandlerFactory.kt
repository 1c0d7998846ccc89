/*
 * Provides a reflective helper that builds an asynchronous Handler through Handler.createAsync.
 * When the object is initialized, it tries to wrap one for the main looper and discards any
 * failure.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.android.HandlerContext

object HandlerFactory {
	@JvmField
	val DEFAULT_VALUE: Int = 0

	@Volatile
	private var choreographer: Choreographer? = null

	init {
		// Any failure while creating the async main-looper handler is swallowed
		val wrapper = runCatching {
			HandlerContext(createAsyncHandler(Looper.getMainLooper()))
		}.getOrNull()
	}

	@JvmStatic
	@Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
	fun createAsyncHandler(looper: Looper): Handler {
		// createAsync is static, so invoke receives null as its receiver.
		val handler = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper)
		return handler as Handler
	}
}
