/*
 * Gives a new Handler on the main looper on each call, through one shared provider instance.
 */
package unnamed

import android.os.Handler
import android.os.Looper

class MainHandlerProvider : () -> Handler {
    companion object {
        @JvmField
        val instance = MainHandlerProvider()
    }

    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
