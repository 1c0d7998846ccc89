/*
 * Builds the request bundle for logged app events and filters those events before they go into it,
 * next to small adapter members that return fixed values, close a resource, build a component
 * through Registrar or read a feature flag. createEventBundle is the entry point. It calls
 * toValidEventArray on the APP_EVENTS instance, which copies the event list and lets
 * EventDeactivator process the copy. It then keeps each event whose checksum matches and drops
 * implicit events unless the app settings allow implicit logging. Both methods check CrashGuard
 * first, and on any failure they report the throwable and return null.
 */
package unnamed

// Facebook AppEvents, Firebase and flag-reader members that R8 merged into AppEventsVideoSaver: their libraries'
// own code, out of the build (the app saves videos through AppEventsVideoSaver.saveVideoToAlbum).

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import com.google.firebase.iid.Registrar
import org.json.JSONArray

class AppEventsVideoSaver : ItemAccessor, ItemIndexer, ValueMapper, ItemCloser {
    companion object {
        @JvmField
        var cachedEntry: CachedEntry? = null

        /**
         * Shared instance whose toValidEventArray the static createEventBundle calls; the other
         * four instances are separate objects of the same class.
         */
        @JvmField
        val APP_EVENTS = AppEventsVideoSaver()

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
            if (CrashGuard.isObjectCrashing(AppEventsVideoSaver::class.java)) {
                return null
            }
            try {
                val eventBundle = Bundle()
                eventBundle.putString("event", eventType.toString())
                eventBundle.putString("app_id", applicationId)
                // Only custom app events carry a custom_events entry; any other event type returns
                // a bundle holding just event and app_id.
                if (AppEventType.CUSTOM_APP_EVENTS == eventType) {
                    val events = APP_EVENTS.toValidEventArray(applicationId, appEvents)!!
                    // With no event left after filtering there is nothing to send, so null is
                    // returned rather than a bundle with an empty array.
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


    override fun getItem(index: Int): Any? { return null }

    /**
     * Throws ClassCastException for anything that is not a ClosableResource, and returns null
     * after closing.
     */
    override fun closeItem(body: Any?): Any? {
        (body as ClosableResource).close()
        return null
    }

    override fun indexOfItem(item: Any?): Int { return -1 }

    override fun create(container: DependencyResolver): Any? {
        return Registrar.`_lambda$getComponents$0$Registrar`(container)
    }

    /**
     * Returns FlagSourceImpl.enabledFlag cast to Boolean, so a value of any other type throws
     * here.
     */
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
            // Works on a copy so EventDeactivator can change the list without touching the
            // caller's.
            val mutableEvents = events.toMutableList()
            EventDeactivator.processEvents(mutableEvents)
            // Falls back to false when this object is flagged as crashing, when no settings come
            // back, or when the query throws.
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

                // Events without a checksum are kept unchecked; with one, the JSON text must hash
                // to the same value or the event is skipped.
                if (
                    checksum != null
                ) {
                    val jsonString = eventDictionary.toString()
                    if (!(ChecksumUtils.checksum(jsonString) == checksum)) {
                        continue
                    }
                }

                val codelessEvent = event.isImplicit

                // Reduces to "keep unless implicit while implicit logging is off": an implicit
                // event with automaticLoggingEnabled false is dropped, while an explicit event is
                // always kept.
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
