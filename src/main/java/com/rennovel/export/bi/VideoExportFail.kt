/*
 * Describes a failed video export as a page event; device and locale fields are captured at
 * construction, and shotId is the only parameter that must be supplied.
 */
package com.rennovel.export.bi

import android.os.Build
import java.util.Locale
import unnamed.DeviceNameStore
import unnamed.IdGenerator
import com.squareup.moshi.JsonClass
import unnamed.PageEvent

@JsonClass(generateAdapter = true)
data class VideoExportFail(
    var metadata: VideoMetadataForExportFail? = null,
    val manufacturer: String = Build.MANUFACTURER,
    val model: String = Build.MODEL,
    val deviceName: String = DeviceNameStore.deviceName(),
    val locale: String = Locale.getDefault().toLanguageTag(),
    var stage: String = "",
    var freeSpace: Long? = null,
    var retryCount: Int = 0,
    val shotId: String,
    var errorMessage: String? = null,
    var projectSource: String = "",
) : PageEvent() {

    override var docVersion: Int? = 1
    /**
     * Each instance draws a new id unless one is assigned afterwards.
     */
    override var id: String = IdGenerator.newId()
}
