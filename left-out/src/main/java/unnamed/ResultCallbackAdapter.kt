/*
 * Forwards each result unchanged to host.handleResult, with null as its third argument.
 */
package unnamed

import android.content.Intent

class ResultCallbackAdapter(private val host: ResultHost) : ResultCallback {
    override fun onResult(resultCode: Int, data: Intent?) {
        host.handleResult(resultCode, data, null)
    }
}
