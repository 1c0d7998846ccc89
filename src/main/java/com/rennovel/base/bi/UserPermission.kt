package com.rennovel.base.bi

import android.Manifest
import unnamed.PageEvent

/**
 * The permissions reported to BI. toString() is the Android permission name; those with
 * permissionCheck are read with checkSelfPermission, PUSH and SYSTEM_ALERT_WINDOW through their own APIs.
 */
enum class UserPermission(private val permission: String, val permissionCheck: Boolean) {
    CAMERA(Manifest.permission.CAMERA, true),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, true),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, true),
    READ_MEDIA_VIDEO(Manifest.permission.READ_MEDIA_VIDEO, true),
    READ_MEDIA_AUDIO(Manifest.permission.READ_MEDIA_AUDIO, true),
    PUSH(Manifest.permission.POST_NOTIFICATIONS, false),
    SYSTEM_ALERT_WINDOW(Manifest.permission.SYSTEM_ALERT_WINDOW, false);

    override fun toString() = permission
}

/** The BI event with the permissions granted and denied. */
class UserGrantedPermissions : PageEvent() {
    var granted: MutableSet<UserPermission> = LinkedHashSet()
    var denied: MutableSet<UserPermission> = LinkedHashSet()
}
