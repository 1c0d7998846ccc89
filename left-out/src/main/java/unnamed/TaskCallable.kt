/*
 * Runs one background job per instance, chosen by kind, against the object passed as target, which
 * each branch casts to the type it needs. Kind 0 restores a cached access token and profile from
 * preferences, then starts automatic event logging and flushes the event queue. Kinds 1 and 2
 * write pending user-id or key-value changes to a metadata store. Kind 3 deletes a registered
 * installation on the server and resets the local entry. Kinds 4 and 5 delegate to a loader or
 * config component, and any other kind reads a JSON config file.
 */
package unnamed

import android.content.pm.PackageManager
import android.net.TrafficStats
import android.os.Bundle
import android.util.Log
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Background task; [kind] selects which job is run on [target].
 */
class TaskCallable(val target: Any?, val kind: Int) : Callable<Any?> {

    /**
     * A target whose type doesn't match the branch fails with ClassCastException at its cast. Kind
     * 3 throws InstallationsException on a config error or when both delete attempts fail, and the
     * config-file branch lets IOExceptions other than a missing file propagate.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, InstallationsException::class)
    override fun call(): Any? {
        when (kind) {
            0 -> {
                InitCallbacks.notify(target)
                val tokenManager = AccessTokenManager.getInstance()
                val tokenPrefs = tokenManager.cache.preferences
                // The token is restored only when the key exists and its string parses as JSON; a
                // missing key, a null value or malformed JSON all leave token null, so nothing is
                // set.
                val token = if (tokenPrefs.contains("com.facebook.AccessTokenManager.CachedAccessToken")) {
                    val cachedToken = tokenPrefs.getString("com.facebook.AccessTokenManager.CachedAccessToken", null)
                    if (cachedToken != null) {
                        try {
                            SdkCompanions.createAccessToken(JSONObject(cachedToken))
                        } catch (e: JSONException) {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                if (token != null) {
                    tokenManager.setCurrentAccessToken(token, false)
                }
                val profileManager = ProfileManager.getInstance()
                val cachedProfile = profileManager.cache.preferences
                    .getString("com.facebook.ProfileManager.CachedProfile", null)
                // The profile follows the same rule: absent or malformed cached JSON is ignored.
                val profile = if (cachedProfile != null) {
                    try {
                        Profile(JSONObject(cachedProfile))
                    } catch (e: JSONException) {
                        null
                    }
                } else {
                    null
                }
                if (profile != null) {
                    profileManager.setCurrentProfile(profile, false)
                }
                // A profile is fetched only when the token is active and no profile was restored,
                // so a cached profile avoids the fetch.
                if (SdkCompanions.isCurrentAccessTokenActive()) {
                    if (ProfileManager.getInstance().currentProfile == null) {
                        ProfileFetcher.fetchCurrentProfile()
                    }
                }
                val context = FacebookSdk.getApplicationContext()
                val applicationId = FacebookSdk.applicationId
                // checkNotNull throws IllegalStateException if the analytics executor is absent,
                // which fails the whole task before the later steps run.
                if (UserSettingsManager.getAutoLogAppEventsEnabled()) {
                    val logger = AppEventsLoggerImpl(context, applicationId)
                    val executor = checkNotNull(AppEventsLoggerImpl.getAnalyticsExecutor())
                    executor.execute(SdkRunnable(29, context, logger))
                }
                // The auto app link check runs only while the crash shield hasn't flagged
                // UserSettingsManager; any throwable other than a missing package is handed to
                // that shield instead of escaping.
                if (!CrashShieldHandler.isObjectCrashing(UserSettingsManager::class.java)) {
                    try {
                        val appContext = FacebookSdk.getApplicationContext()
                        val applicationInfo = appContext.packageManager
                            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                        val metaData = applicationInfo.metaData
                        // Missing meta-data, or a missing flag, counts as false and skips the
                        // check.
                        if (metaData != null
                            && metaData.getBoolean("com.facebook.sdk.AutoAppLinkEnabled", false)
                        ) {
                            val logger = AppEventsLoggerImpl(appContext, null)
                            val bundle = Bundle()
                            if (!AppLinkSchemes.isAutoAppLinkSchemeSet()) {
                                bundle.putString(
                                    "SchemeWarning",
                                    "You haven't set the Auto App Link URL scheme: fb<YOUR APP ID> in AndroidManifest"
                                )
                                Log.w(
                                    "bq8",
                                    "You haven't set the Auto App Link URL scheme: fb<YOUR APP ID> in AndroidManifest"
                                )
                            }
                            // The scheme warning is logged even when auto logging is off; only the
                            // implicit event depends on that setting.
                            if (UserSettingsManager.getAutoLogAppEventsEnabled()) {
                                logger.logImplicitEvent(bundle, "fb_auto_applink")
                            }
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                    } catch (e: Throwable) {
                        CrashShieldHandler.handleThrowable(UserSettingsManager::class.java, e)
                    }
                }
                val applicationContext = FacebookSdk.getApplicationContext().applicationContext
                val loggerImpl = AppEventsLogger(applicationContext).loggerImpl
                // The final flush is skipped if the crash shield has flagged this logger, and its
                // failures are routed to the shield so they don't abort the task.
                if (!CrashShieldHandler.isObjectCrashing(loggerImpl)) {
                    try {
                        AppEventQueue.flush(FlushReason.EXPLICIT)
                    } catch (e: Throwable) {
                        CrashShieldHandler.handleThrowable(loggerImpl, e)
                    }
                }
                return null
            }

            1 -> {
                val metadata = target as MetadataHolder
                val userIdRef = metadata.userIdRef as AtomicMarkableReference<Any?>
                var changed = true
                var userId: String? = null
                // Reading and clearing the mark together under the reference's lock means each
                // marked value is taken once; the store write happens after the lock is released.
                synchronized(userIdRef) {
                    if (userIdRef.isMarked) {
                        userId = userIdRef.reference as String?
                        userIdRef.set(userId, false)
                    } else {
                        changed = false
                        userId = null
                    }
                }
                // When nothing was marked no write happens, while a marked null id is still
                // written as null.
                if (changed) {
                    (metadata.store as MetadataStore).writeUserId(metadata.sessionId as String, userId)
                }
                return null
            }

            2 -> {
                val keyStore = target as KeyValueStore
                (keyStore.pendingWrite as AtomicReference<Any?>).set(null)
                var snapshot: Map<*, *>? = null
                // Locks are taken in the order store, then key map. The map is copied into an
                // unmodifiable snapshot so the store write can run outside both locks without
                // seeing later edits.
                synchronized(keyStore) {
                    val keysRef = keyStore.keysRef as AtomicMarkableReference<Any?>
                    if (keysRef.isMarked) {
                        val keysMap = keysRef.reference as KeysMap
                        synchronized(keysMap) {
                            snapshot = Collections.unmodifiableMap(HashMap(keysMap.keyValues))
                        }
                        // The same map stays in place; only the mark is cleared, so an unmarked
                        // map means its contents were already taken for writing.
                        keysRef.set(keysRef.reference as KeysMap, false)
                    } else {
                        snapshot = null
                    }
                }
                val changes = snapshot
                // With no marked changes the store isn't touched.
                if (changes != null) {
                    val metadata = keyStore.metadata as MetadataHolder
                    (metadata.store as MetadataStore).writeKeys(
                        metadata.sessionId as String,
                        changes,
                        keyStore.isInternal
                    )
                }
                return null
            }

            3 -> {
                val installations = target as FirebaseInstallations
                synchronized(installations) {
                    installations.pendingIdTask = null
                }
                // Only an entry in REGISTERED status is deleted on the server; any other status
                // goes straight to the local reset below.
                val entry = installations.readInstallationEntry()
                if (entry.status == RegistrationStatus.REGISTERED) {
                    val app = installations.app
                    // The app is checked for deletion before each read of its options.
                    app.checkNotDeleted()
                    val apiKey = app.options.apiKey
                    installations.app.checkNotDeleted()
                    val projectId = installations.app.options.projectId
                    val refreshToken = entry.refreshToken
                    val client = installations.serviceClient
                    val url = InstallationServiceClient.buildUrl(
                        String.format("projects/%s/installations/%s", projectId, entry.fid)
                    )
                    // Up to two attempts; 200, 401 and 404 all count as deleted
                    var attempt = 0
                    var deleted = false
                    while (attempt <= 1) {
                        // The stats tag is set for each attempt and cleared in finally, together
                        // with the disconnect, even when the config error is thrown.
                        TrafficStats.setThreadStatsTag(32770)
                        val connection = client.openConnection(url, apiKey)
                        // An IOException during the request is swallowed, leaving deleted false so
                        // the loop tries again.
                        try {
                            connection.requestMethod = "DELETE"
                            connection.addRequestProperty("Authorization", "FIS_v2 $refreshToken")
                            val responseCode = connection.responseCode
                            if (responseCode == 200 || responseCode == 401 || responseCode == 404) {
                                deleted = true
                            } else {
                                InstallationServiceClient.logCommunicationError(connection, null, apiKey, projectId)
                                // A 429 or any 5xx code counts as transient and is retried, while
                                // any other code such as 400 or 403 throws a config error at once.
                                // For example, 503 then 200 succeeds on the second attempt, while
                                // 503 twice ends the loop and throws the unavailable error.
                                if (responseCode != 429 && (responseCode < 500 || responseCode >= 600)) {
                                    Log.e(
                                        "Firebase-Installations",
                                        "Firebase Installations can not communicate with Firebase server APIs due to invalid configuration. Please update your Firebase initialization process and set valid Firebase options (API key, Project ID, Application ID) when initializing Firebase."
                                    )
                                    throw InstallationsException("Bad config while trying to delete FID", 2)
                                }
                            }
                        } catch (e: IOException) {
                        } finally {
                            connection.disconnect()
                            TrafficStats.clearThreadStatsTag()
                        }
                        if (deleted) {
                            break
                        }
                        attempt++
                    }
                    if (!deleted) {
                        throw InstallationsException(
                            "Firebase Installations Service is unavailable. Please try again later.",
                            2
                        )
                    }
                }
                // After a successful delete, or for an entry that wasn't registered, the local
                // entry is saved as NOT_GENERATED; the errors thrown above skip this reset.
                val builder = entry.toBuilder()
                builder.setStatus(RegistrationStatus.NOT_GENERATED)
                installations.saveEntry(builder.build())
                return null
            }

            // Kinds 4 and 5 return whatever the target produces.
            4 -> return (target as ValueLoader).load()

            5 -> return (target as RemoteConfigComponent).get("firebase")

            else -> {
                val storage = target as ConfigStorageClient
                // File access is serialized on the storage object.
                synchronized(storage) {
                    var stream: FileInputStream? = null
                    try {
                        stream = storage.context.openFileInput(storage.fileName)
                        // The buffer is sized by available() and filled by one read call; the
                        // bytes are decoded as UTF-8 and parsed as a single JSON object.
                        val available = stream.available()
                        val bytes = ByteArray(available)
                        stream.read(bytes, 0, available)
                        val json = String(bytes, charset("UTF-8"))
                        return ConfigContainer.copyOf(JSONObject(json))
                    } catch (e: JSONException) {
                    } catch (e: FileNotFoundException) {
                    } finally {
                        // This runs on every path, including the return above; stream stays null
                        // if opening the file failed.
                        stream?.close()
                    }
                }
                // A missing file or unparseable JSON ends here and yields null.
                return null
            }
        }
    }
}
