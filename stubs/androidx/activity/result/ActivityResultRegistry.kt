// Stand-in for androidx.activity's result registry: launches by request code and hands each result to its callback;
// a key keeps its request code when it is registered again.
// Its activity passes onActivityResult/onRequestPermissionsResult to dispatchResult/dispatchPermissionResult.
package androidx.activity.result

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

interface ActivityResultRegistryOwner {
    val activityResultRegistry: ActivityResultRegistry
}

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)

    abstract fun unregister()
}

class ActivityResultRegistry(private val activity: Activity) {
    private class Entry(val contract: ActivityResultContract<*, *>, val callback: (Any?) -> Unit)

    private val entries = HashMap<Int, Entry>()
    private val codes = HashMap<String, Int>()
    private var nextCode = 0x10000

    fun <I, O> register(key: String, contract: ActivityResultContract<I, O>, callback: (O) -> Unit): ActivityResultLauncher<I> {
        // Codes count up from 0x10000 here, while the library picks random codes at or above that
        // value.
        val code = codes.getOrPut(key) { nextCode++ }
        @Suppress("UNCHECKED_CAST")
        entries[code] = Entry(contract, callback as (Any?) -> Unit)
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) {
                val known = contract.getSynchronousResult(activity, input)
                // A known result is delivered at once on the calling thread, whereas the library
                // posts it to the main looper.
                if (known != null) return callback(known.value)
                val intent = contract.createIntent(activity, input)
                if (intent.action == ActivityResultContracts.RequestPermission.ACTION_REQUEST_PERMISSIONS) {
                    activity.requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.RequestPermission.EXTRA_PERMISSIONS)!!, code)
                } else {
                    activity.startActivityForResult(intent, code)
                }
            }

            override fun unregister() {
                entries.remove(code)
            }
        }
    }

    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val entry = entries[requestCode] ?: return false
        entry.callback(entry.contract.parseResult(resultCode, data))
        return true
    }

    fun dispatchPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestPermission.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        return dispatchResult(requestCode, if (grantResults.isEmpty()) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }
}
