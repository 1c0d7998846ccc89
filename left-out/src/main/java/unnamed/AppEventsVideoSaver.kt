package unnamed

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import com.google.firebase.iid.Registrar
import com.rennovel.foundation.log.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import org.json.JSONArray

class AppEventsVideoSaver : ItemAccessor, ItemIndexer, ValueMapper, ItemCloser {
    companion object {
        @JvmField
        var cachedEntry: CachedEntry? = null

        @JvmField
        val APP_EVENTS = AppEventsVideoSaver()

        @JvmField
        val VIDEO_SAVER = AppEventsVideoSaver()

        @JvmField
        val COMPONENT_FACTORY = AppEventsVideoSaver()

        @JvmField
        val RESOURCE_CLOSER = AppEventsVideoSaver()

        @JvmField
        val FLAG_READER = AppEventsVideoSaver()

        @JvmField
        val EMPTY_ACCESSOR = AppEventsVideoSaver()

        /**
         * Create event bundle to make request payloads
         */
        @JvmStatic
        fun createEventBundle(
            eventType: AppEventType, applicationId: String, appEvents: List<LoggedEvent>
        ): Bundle? {
            // Once CrashGuard has flagged this class, no bundle is built and callers get null.
            if (CrashGuard.isObjectCrashing(AppEventsVideoSaver::class.java)) {
                return null
            }
            try {
                val eventBundle = Bundle()
                eventBundle.putString("event", eventType.toString())
                eventBundle.putString("app_id", applicationId)
                // Only custom events carry a payload; other event types send just "event" and
                // "app_id".
                if (AppEventType.CUSTOM_APP_EVENTS == eventType) {
                    val events = APP_EVENTS.toValidEventArray(applicationId, appEvents)!!
                    // If every event is filtered out, return null so no request is built with an
                    // empty event list.
                    if (events.length() == 0) {
                        return null
                    }
                    eventBundle.putString("custom_events", events.toString())
                }
                return eventBundle
            } catch (th: Throwable) {
                CrashGuard.handleThrowable(AppEventsVideoSaver::class.java, th)
                return null
            }
        }
    }

    /**
     * Inserts a MediaStore video row, copies the file bytes into it, then clears IS_PENDING.
     * Returns ExportFailure if the source is missing or the insert or copy fails.
     */
    fun saveVideoToAlbum(
        context: Context,
        file: File,
        outputFilename: String,
        outputDir: String,
        relativePath: String,
        mimeType: String
    ): ExportResult {
        if (!file.exists()) {
            AppLog.warn(Log.Tag.Player, "The save video %s doesn't exist", file.absolutePath)
            return ExportFailure(SaveFailReason.SourceFileUnExist, "Source video doesn't exist")
        }
        AppLog.info(Log.Tag.Player, "Edited file name : $outputFilename")
        // Only the name of this file is used, as the MediaStore title and display name. The bytes
        // go to the content URI, not to this path.
        val destFile = UniqueFileNames.nextAvailable(File(outputDir, outputFilename))
        AppLog.info(Log.Tag.Player, "Dest file name : ${destFile.name}")

        val duration = MediaInfo.durationOf(MediaMetadataRetriever(), file.absolutePath)
        val fileName = destFile.name
        val contentResolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, fileName)
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "video/mp4")
            // DATE_ADDED is in seconds, so 12_345 ms becomes 12.
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Video.Media.SIZE, file.length())
            // The duration column is written only when a duration could be read from the source.
            if (duration != null) {
                put(MediaStore.MediaColumns.DURATION, duration)
            }
        }
        AppLog.info(Log.Tag.Util, "insert video values : $contentValues")

        // Early returns inside run turn each failure into a SaveOutcome with a null uri and the
        // reason text.
        val outcome = run {
            val insertedUri = try {
                // RELATIVE_PATH is set inside the try, so any exception from it or the insert
                // becomes a failed outcome.
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, relativePath
                )
                MediaStore.getExternalVolumeNames(context).iterator()
                contentResolver.insert(
                    MediaStore.Video.Media.getContentUri("external"),
                    contentValues
                )
            } catch (e: Exception) {
                AppLog.infoFormat(Log.Tag.Util, "insert video fail exception : %s", e.toString())
                return@run SaveOutcome(null, e.toString())
            }
            val insertVideoUri: Uri = insertedUri ?: return@run SaveOutcome(null, "Saved video uri is null")
            AppLog.infoFormat(Log.Tag.Util, "insert video success uri : %s", insertVideoUri)
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 1)
            val (copied, error) = try {
                contentResolver.openFileDescriptor(insertVideoUri, "w")?.use { descriptor ->
                    FileOutputStream(descriptor.fileDescriptor).use { fos ->
                        FileInputStream(file).use { fi ->
                            fi.copyTo(fos)
                        }
                    }
                }
                // This message is carried only on success, where the uri is set and the message is
                // not read.
                true to "unknown"
            } catch (e2: Exception) {
                AppLog.error(Log.Tag.Util, "saveVideoToAppAlbum failed: $e2")
                false to e2.toString()
            }
            // The values are cleared so the update sends only IS_PENDING = 0.
            contentValues.clear()
            contentValues.apply {
                put(MediaStore.Video.Media.IS_PENDING, 0)
                // This runs whether or not the copy succeeded, so the row is always released from
                // pending.
                contentResolver.update(insertVideoUri, this, null, null)
            }
            // A failed copy yields a null uri, which the caller reports as SaveToAlbumFail with
            // the exception text.
            SaveOutcome(if (copied) insertVideoUri else null, error)
        }
        val videoUri = outcome.uri
        return if (videoUri == null) {
            AppLog.warn(Log.Tag.Player, "save origin video %s fail", file.absolutePath)
            ExportFailure(SaveFailReason.SaveToAlbumFail, outcome.message)
        } else {
            AppLog.debug(Log.Tag.Player, "saveVideoToLocalAlbum: %s", destFile.absolutePath)
            ExportFinished(videoUri)
        }
    }

    override fun getItem(index: Int): Any? { return null }

    /**
     * A body that is not a ClosableResource throws ClassCastException.
     */
    override fun closeItem(body: Any?): Any? {
        (body as ClosableResource).close()
        return null
    }

    override fun indexOfItem(item: Any?): Int { return -1 }

    override fun create(container: DependencyResolver): Any? {
        return Registrar.`_lambda$getComponents$0$Registrar`(container)
    }

    override fun isFeatureEnabled(): Any {
        val source = FlagSuppliers.current.get() as FlagSourceImpl
        return FlagSourceImpl.enabledFlag.read() as Boolean
    }

    /**
     * Keeps events whose checksum matches; implicit events only when the app settings allow them.
     */
    fun toValidEventArray(
        appIdentifier: String, events: List<LoggedEvent>
    ): JSONArray? {
        if (CrashGuard.isObjectCrashing(this)) {
            return null
        }
        try {
            val validEvents = JSONArray()
            // processEvents receives a mutable copy, never the caller's list.
            val mutableEvents = events.toMutableList()
            EventDeactivator.processEvents(mutableEvents)
            // The settings lookup is guarded on its own; a failure or a missing setting drops
            // implicit events.
            val automaticLoggingEnabled = if (!CrashGuard.isObjectCrashing(
                    this
                )
            ) {
                try {
                    AppSettingsManager.querySettings(appIdentifier, false)?.supportsImplicitLogging ?: false
                } catch (th: Throwable) {
                    CrashGuard.handleThrowable(this, th)
                    false
                }
            } else false
            for (event in mutableEvents) {
                val checksum = event.checksum
                val eventDictionary = event.jsonObject

                // Events without a checksum are kept unchecked. Otherwise the checksum is
                // recomputed over the JSON text, and a mismatch drops the event.
                if (
                    checksum != null
                ) {
                    val jsonString = eventDictionary.toString()
                    if (!(ChecksumUtils.checksum(jsonString) == checksum)) {
                        continue
                    }
                }

                val codelessEvent = event.isImplicit

                // Explicit events are always kept; implicit ones only when automatic logging is
                // enabled.
                if (!codelessEvent || codelessEvent && automaticLoggingEnabled) {
                    validEvents.put(eventDictionary)
                }
            }
            return validEvents
        } catch (th: Throwable) {
            CrashGuard.handleThrowable(this, th)
            return null
        }
    }
}
