/*
 * Checks the permission helpers against a plain Robolectric activity. showPermissionDialog with
 * code 1 must show a non-cancelable alert with camera texts, and its positive button must open
 * this app's details page in Settings. permissionsFor must turn bit masks into permission lists.
 * requestPermissions must report what is missing through a callback, and must return true once
 * every permission is granted.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job 27: permission bits, the request path, and the "open settings" dialog for a denied permission. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionUtilsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun deniedCameraShowsDialogWhoseButtonOpensAppSettings() {
        showPermissionDialog(activity, FragmentManager(activity), 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.dialog_camera_permission), shadowOf(dialog).message)
        assertEquals(activity.getString(R.string.dialog_open_camera_setting), shadowOf(dialog).title)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's follow-up work is posted to the main looper, so the looper is idled before
        // the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:${activity.packageName}", intent.dataString)
    }

    @Test
    fun permissionBitsAndRequest() {
        // Mask 5 is bits 1 and 4: the camera permission comes first, then the two audio ones.
        assertEquals(
            listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS),
            permissionsFor(5)
        )
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), permissionsFor(8))
        // A mask with no known bit gives null, not an empty list.
        assertNull(permissionsFor(16))
        var asked: List<String>? = null
        // Without a grant, requestPermissions returns false and passes the list it asks for to the
        // last callback.
        assertFalse(requestPermissions(activity, 4, {}, { asked = it }))
        assertEquals(audioPermissions, asked)
        shadowOf(activity.application).grantPermissions(*audioPermissions.toTypedArray())
        // Once the grant is in place, it returns true, and neither callback may run; each one
        // throws if it is called.
        assertEquals(true, requestPermissions(activity, 4, { error("refused") }, { error("asked") }))
        // the manifest declares what the app asks for (a device never grants an undeclared permission)
        val declared = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertEquals(audioPermissions, audioPermissions.filter { it in declared })
    }
}
