/*
 * Both callbacks, whether every permission was granted or some were denied, look up the state for
 * requestCode from the host's requester and pass its value to resultCallback, so the caller
 * receives the current state either way.
 */
package unnamed

import android.app.Application

class PermissionRequestHandler(
    val resultCallback: ResultCallback,
    val permissionHost: PermissionHost,
    val requestCode: Int,
    enabled: Boolean,
) : PermissionCallback {
    override fun onPermissionsGranted(needPermissions: List<String>) {
        // The cast throws ClassCastException if the holder's requester is not a
        // PermissionRequester.
        val requester = permissionHost.holder.requester as PermissionRequester
        val permissionState = requester.stateFor(
            permissionHost.holder.application as Application,
            requestCode
        )
        resultCallback.onResult(permissionState.value)
    }

    override fun onPermissionsResult(
        deniedPermissions: List<String>,
        grantedPermissions: List<String>,
        needPermissions: List<String>,
    ) {
        val requester = permissionHost.holder.requester as PermissionRequester
        val permissionState = requester.stateFor(
            permissionHost.holder.application as Application,
            requestCode
        )
        resultCallback.onResult(permissionState.value)
    }
}
