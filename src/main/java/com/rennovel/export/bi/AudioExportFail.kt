/*
 * Describes a failed audio export as a PageEvent, with device details (manufacturer, model, device
 * name and locale) captured as defaults at construction. The device fields are read-only
 * constructor properties. The failure details are passed in as parameters and copied into mutable
 * body properties. Each instance gets a fresh id from IdGenerator and docVersion 1. Equality,
 * hashing and text form are written by hand over the eleven data fields.
 */
package com.rennovel.export.bi

import android.os.Build
import java.util.Locale
import unnamed.DeviceNameStore
import unnamed.IdGenerator
import unnamed.PageEvent
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AudioExportFail(
    val manufacturer: String = Build.MANUFACTURER,
    val model: String = Build.MODEL,
    val deviceName: String = DeviceNameStore.deviceName(),
    val locale: String = Locale.getDefault().toLanguageTag(),
    stage: String = "",
    freeSpace: Long? = null,
    retryCount: Int = 0,
    mimeType: String = "",
    fileName: String = "",
    errorMessage: String? = null,
    projectSource: String = ""
):PageEvent(){
    /**
     * Not a constructor parameter, so two instances built from identical arguments get different
     * ids; equals and hashCode ignore id and docVersion, so such instances still compare equal.
     */
    override var id: String= IdGenerator.newId()

    override var docVersion: Int? = 1

    /**
     * Body properties set from the same-named parameters; they can be reassigned after
     * construction and take part in equals, hashCode and toString.
     */
    var stage: String = stage
    var freeSpace: Long? = freeSpace
    var retryCount: Int = retryCount
    var mimeType: String = mimeType
    var fileName: String = fileName
    var errorMessage: String? = errorMessage
    var projectSource: String = projectSource

    /**
     * Compares all eleven data fields in order, and returns at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioExportFail) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (deviceName != other.deviceName) return false
        if (locale != other.locale) return false
        if (stage != other.stage) return false
        if (freeSpace != other.freeSpace) return false
        if (retryCount != other.retryCount) return false
        if (mimeType != other.mimeType) return false
        if (fileName != other.fileName) return false
        if (errorMessage != other.errorMessage) return false
        if (projectSource != other.projectSource) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal events hash equally; null freeSpace or errorMessage
     * contributes 0, and retryCount is added as its raw value.
     */
    override fun hashCode(): Int {
        var result = manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + locale.hashCode()
        result = 31 * result + stage.hashCode()
        result = 31 * result + (freeSpace?.hashCode() ?: 0)
        result = 31 * result + retryCount
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        result = 31 * result + projectSource.hashCode()
        return result
    }

    /**
     * Lists every data field but leaves out id and docVersion.
     */
    override fun toString(): String {
        return "AudioExportFail(manufacturer=$manufacturer, model=$model, deviceName=$deviceName, " +
                "locale=$locale, stage=$stage, freeSpace=$freeSpace, retryCount=$retryCount, " +
                "mimeType=$mimeType, fileName=$fileName, errorMessage=$errorMessage, projectSource=$projectSource)"
    }

}
