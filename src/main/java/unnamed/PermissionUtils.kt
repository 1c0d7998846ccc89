/*
 * Turns a bit mask of permission kinds into Android permission names for the running API level,
 * and drives the request flow. requestPermissions decodes the mask through permissionsFor and
 * returns true only when every mapped permission is already granted. Otherwise it invokes one of
 * two callbacks and returns false. openAppSettings and showPermissionDialog cover the follow-up,
 * where access must be granted from system settings.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager

@JvmField
val audioPermissions = listOf(
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.MODIFY_AUDIO_SETTINGS,
)

/**
 * Empty on Android 13 and later, and on Android 10 to 12 outside legacy storage mode, so a write
 * request there adds nothing.
 */
@JvmField
val legacyWritePermissions: List<String> = when {
    // Android 13起废除WRITE_EXTERNAL_STORAGE权限
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> emptyList()
    // Must stay ahead of the legacy check, because Environment.isExternalStorageLegacy exists only
    // from API 29.
    Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // 非旧版存储模式时不申请写权限
    !Environment.isExternalStorageLegacy() -> emptyList()
    else -> listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}

@JvmField
val storageReadPermissions: List<String> = when {
    // From Android 13, reads are split by media type. This list covers images and video; audio
    // lives in audioReadPermissions.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
    )
    else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

@JvmField
val audioReadPermissions: List<String> = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(Manifest.permission.READ_MEDIA_AUDIO)
    else -> listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

fun requestPermissions(
    context: Context,
    permissions: Int,
    permissionsRefusedCallback: RefusedCallback,
    permissionsUnauthorizedCallback: UnauthorizedCallback,
): Boolean {
    val realPermissions = permissionsFor(permissions) ?: return false
    // A mask that maps to no permission returns false, so an empty request never counts as
    // granted.
    if (realPermissions.isEmpty()) return false

    val unauthorizedPermissions = ArrayList<String>()
    for (index in realPermissions.indices) {
        val permission = realPermissions[index]
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            unauthorizedPermissions.add(permission)
    }
    if (unauthorizedPermissions.isEmpty()) return true

    // context is cast to Activity here, so it must be one whenever any permission is missing. The
    // first permission due a rationale triggers the refused callback and ends the call.
    for (permission in realPermissions) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)) {
            permissionsRefusedCallback.invoke()
            return false
        }
    }
    // The callback receives the full mapped list, including permissions already granted, not just
    // unauthorizedPermissions.
    permissionsUnauthorizedCallback.invoke(realPermissions)

    // 注意我们无法区分“首次请求”和“拒绝并不再询问”两个状态，此处一律返回false
    return false
}

// 权限位：1相机，2图片视频，4录音，8音频文件，16写存储
fun permissionsFor(permissions: Int): List<String>? {
    var values = emptyList<String>()

    // Each bit is tested on its own, and lists are appended in the order camera, storage,
    // microphone. For example, 5 gives CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS.
    if (permissions and 1 > 0)
        values = values + Manifest.permission.CAMERA

    when {
        // 针对不同版本做权限兼容
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            if (permissions and 2 > 0)
                values = values + storageReadPermissions
            if (permissions and 8 > 0)
                values = values + audioReadPermissions
        }
        else -> {
            // Android 13以下图片与音频文件共用READ_EXTERNAL_STORAGE
            if (permissions and 0xA > 0)
                values = values + storageReadPermissions
            // Bit 16 is read only below Android 13; from 13 on it adds nothing.
            if (permissions and 16 > 0)
                values = values + legacyWritePermissions
        }
    }

    if (permissions and 4 > 0)
        values = values + audioPermissions

    // Returns null rather than an empty list when nothing was added. Examples are 0, 32, or 16
    // where legacyWritePermissions is empty.
    return values.ifEmpty { null }
}

fun Context.openAppSettings() {
    try {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${packageName}"),
        )
        // The receiver may be any Context rather than an Activity, and starting an activity from
        // outside one needs a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    } catch (e: Exception) {
        // If the settings screen cannot be started, a toast is shown and the exception goes no
        // further.
        ToastHelper().apply { message = "跳转失败" }.show(this)
    }
}

/**
 * permissionType uses the bit values of permissionsFor one at a time. 2 and 16 share the storage
 * dialog, and any other value, 8 included, shows no dialog.
 */
fun showPermissionDialog(context: Context, fragmentManager: FragmentManager, permissionType: Int) {
    when(permissionType) {
        1 -> {
            DialogFactory
                .newInstance(
                    positiveButton = R.string.dialog_open_camera_setting,
                    message = R.string.dialog_camera_permission,
                    onPositiveClick = PositiveCallback(context, null, 1),
                    onNegativeClick = DialogClickListener(null, 1),
                )
                .show(fragmentManager, null)
        }
        4 -> {
            DialogFactory
                .newInstance(
                    positiveButton = R.string.dialog_open_audio_setting,
                    message = R.string.dialog_audio_permission,
                    onPositiveClick = PositiveCallback(context, null, 0),
                    onNegativeClick = DialogClickListener(null, 0),
                )
                .show(fragmentManager, null)
        }
        2, 16 -> {
            DialogFactory
                .newInstance(
                    positiveButton = R.string.dialog_open_storage_setting,
                    message = R.string.dialog_storage_permission,
                    onPositiveClick = PositiveCallback(context, null, 2),
                    onNegativeClick = DialogClickListener(null, 2),
                )
                .show(fragmentManager, null)
        }
    }
}
