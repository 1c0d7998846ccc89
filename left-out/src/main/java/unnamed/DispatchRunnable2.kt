/*
 * Runs one of many unrelated deferred tasks chosen by kind, casting first and second to the types
 * that branch expects and then delegating. The branches cover a sequential executor handoff,
 * fragment and strict-mode callbacks, player state and analytics updates, playlist loading,
 * delayed profile work, access-token refresh results, and app event queuing and persistence. The
 * runnable keeps no state of its own; each branch works on the objects passed in, on singletons or
 * on shared preferences. Kinds without their own branch fall to the final else, which expects a
 * Context and an EventLogger.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LongSparseArray
import android.util.Pair

import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo

import java.util.Arrays
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor checks nothing, so a kind paired with arguments of the wrong types fails with
 * ClassCastException at that branch's first cast.
 */
class DispatchRunnable2(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        // Kinds 4, 13, 16 and 26, and any value outside 0..28, have no branch of their own and
        // reach the else branch.
        when (kind) {
            0 -> {
                val executor = first as SequentialExecutor
                val runnable = second as Runnable
                try {
                    runnable.run()
                } finally {
                    // scheduleNext sits in finally so the executor moves on to its next task even
                    // when this one throws; the exception still propagates afterwards.
                    executor.scheduleNext()
                }
            }
            1 -> SparseArrayDispatch.deliver(first as SparseArrayConsumer, second as LongSparseArray<*>)
            2 -> (first as TypefaceTarget).applyTypeface(second as Typeface)
            3 -> {
                val controller: androidx.fragment.app.d = first as FragmentTransitionRecord
                val operation = second as FragmentOperation
                controller.a()
                // Level 2 is Log.VERBOSE, so the completion message is written only when verbose
                // logging is enabled for the FragmentManager tag.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
            }
            5 -> {
                val detailMessage = first as String
                val violation = second as StrictModeViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $detailMessage", violation)
                // Rethrowing the violation after logging it makes the policy fatal on whatever
                // thread runs this runnable.
                throw violation
            }
            6 -> {
                // provide is called on this thread, and its result goes straight to the receiver
                // without being stored.
                val processor = first as ValueProvider
                (second as ValueReceiver).accept(processor.provide())
            }
            7 -> {
                val previousTracks = first as PlayerEngine
                val endedInternalCommand = second as PlaybackStatusUpdate
                // Each finished command subtracts its acknowledgement count, and the update below
                // is applied only when the count reaches zero, so overlapping commands are merged
                // into one update.
                previousTracks.pendingOperationAcks -= endedInternalCommand.operationAcks
                val remainingAcks = previousTracks.pendingOperationAcks
                var positionDiscontinuity = true
                // A discontinuity reported by any of the merged commands is remembered until the
                // final update consumes it; the reason from the latest reporting command wins.
                if (endedInternalCommand.hasPositionDiscontinuity) {
                    previousTracks.pendingDiscontinuityReason = endedInternalCommand.discontinuityReason
                    previousTracks.pendingDiscontinuity = true
                }
                if (remainingAcks == 0) {
                    val newTimeline = (endedInternalCommand.status as PlaybackStatus).timeline
                    // Going from a non-empty timeline to an empty one resets the masked window
                    // index to -1 and its position to 0.
                    if (!previousTracks.playbackStatus.timeline.isEmpty() && newTimeline.isEmpty()) {
                        previousTracks.maskingWindowIndex = -1
                        previousTracks.maskingWindowPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val timelines = Arrays.asList(*(newTimeline as PlaylistTimeline).timelines)
                        // Each child timeline is assigned to the source snapshot at the same
                        // index, so both lists must have the same length or checkState fails.
                        Checks.checkState(timelines.size == previousTracks.sourceSnapshots.size)
                        for (i in timelines.indices) {
                            val mediaPeriodHolder = previousTracks.sourceSnapshots[i] as SourceSnapshot
                            mediaPeriodHolder.timeline = timelines[i] as MediaTimeline
                        }
                    }
                    // j is the discontinuity position passed to updatePlaybackInfo; it keeps the
                    // sentinel -9223372036854775807 unless a discontinuity is reported below.
                    var j = -9223372036854775807L
                    if (previousTracks.pendingDiscontinuity) {
                        // A request for the period and position already being played is not
                        // reported as a discontinuity.
                        if ((endedInternalCommand.status as PlaybackStatus).periodId == previousTracks.playbackStatus.periodId && (endedInternalCommand.status as PlaybackStatus).requestedPositionUs == previousTracks.playbackStatus.positionUs) {
                            positionDiscontinuity = false
                        }
                        if (positionDiscontinuity) {
                            // For a non-ad period the position is the requested position plus the
                            // period's positionInWindowUs: a request of 2,000,000 with an offset
                            // of 500,000 gives 2,500,000. Ad periods, or an empty timeline, use
                            // the requested position unchanged.
                            if (!newTimeline.isEmpty() && !(endedInternalCommand.status as PlaybackStatus).periodId.isAd()) {
                                val discontinuityEvent = endedInternalCommand.status as PlaybackStatus
                                val period = previousTracks.period
                                newTimeline.fillPeriod(discontinuityEvent.periodId.periodUid, period)
                                j = discontinuityEvent.requestedPositionUs + period.positionInWindowUs
                            } else {
                                j = (endedInternalCommand.status as PlaybackStatus).requestedPositionUs
                            }
                        }
                    } else {
                        j = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // The flag is cleared before the update so the next batch of commands starts
                    // without a stale discontinuity.
                    previousTracks.pendingDiscontinuity = false
                    previousTracks.updatePlaybackInfo(endedInternalCommand.status as PlaybackStatus, 1, positionDiscontinuity, previousTracks.pendingDiscontinuityReason, j, -1)
                }
            }
            8 -> {
                val msg = second as QueuedMessage
                try {
                    // The empty synchronized block makes this thread wait until no other thread
                    // holds the message's monitor before delivery begins.
                    synchronized(msg) {}
                    try {
                        msg.target.handleMessage(msg.type, msg.payload)
                    } finally {
                        // The message is marked processed even when handleMessage throws.
                        msg.markProcessed(true)
                    }
                } catch (e: PlaybackFailure) {
                    PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            9 -> {
                val group = first as AudioEventDispatcher
                val message = second as String
                val componentListener = group.listener as PlayerComponentListener
                val analyticsCollector = componentListener.player.analyticsCollector as AnalyticsDispatcher
                // The event time is computed on the thread running this runnable; the other
                // analytics branches below follow the same pattern.
                val eventTime = analyticsCollector.currentEventTime()
                analyticsCollector.sendEvent(eventTime, 1012, NamedEventInvoker(eventTime, message, 0))
            }
            10 -> {
                val targetSurfaceHelper = first as PreacquiredSession
                val previewRequest = second as TrackFormat
                val manager = targetSurfaceHelper.manager
                // A session is acquired only while the manager's prepare count is nonzero and this
                // entry has not been released; otherwise the branch does nothing.
                if (manager.prepareCount != 0 && !targetSurfaceHelper.released) {
                    // The non-null assertion throws if the manager has no playback looper even
                    // though its prepare count is nonzero.
                    val playbackLooper = manager.playbackLooper!!
                    targetSurfaceHelper.session = manager.acquireSession(playbackLooper, targetSurfaceHelper.eventDispatcher, previewRequest, false)
                    // The helper joins the manager's preacquiredSessions collection only after its
                    // session has been acquired.
                    manager.preacquiredSessions.add(targetSurfaceHelper)
                }
            }
            11 -> {
                val diskCache = first as PlaylistLoadHandler
                val track = second as PlaylistSource
                // The bundle is looked up by the source's playlist URL in the tracker reached
                // through the callback owner, and is asked to load with true.
                val callbackHolder = diskCache.callback
                val uri = track.playlistUrl
                (((callbackHolder.owner as PlaylistTrackerHolder).tracker as PlaylistTracker).playlistBundles.get(uri) as PlaylistBundle).loadPlaylist(true)
            }
            12 -> {
                val playlistBundle = first as PlaylistBundle
                val uri = second as Uri
                // loadPending is cleared before loading, so a later request can schedule another
                // load.
                playlistBundle.loadPending = false
                playlistBundle.loadPlaylistImmediately(uri)
            }
            14 -> {
                ListObserver.dispatchList(first as ListObserver, second as List<*>)
            }
            15 -> {
                val period = first as ProgressivePeriod
                val seekable = second as SeekIndex
                // When ICY headers are present, the stream is treated as unseekable: an
                // UnseekableIndex built with the sentinel -9223372036854775807 replaces the
                // supplied index.
                period.seekIndex = if (period.icyHeaders == null) seekable else UnseekableIndex(-9223372036854775807L)
                period.durationUs = seekable.durationUs()
                // The period counts as live only when its length is unknown and the supplied index
                // reports the sentinel duration; dataType is then 7 for live and 1 otherwise.
                period.isLive = !period.isLengthKnown && seekable.durationUs() == -9223372036854775807L
                period.dataType = if (period.isLive) 7 else 1
                // A prepared period reports the refreshed duration, seekability and liveness to
                // its listener, while an unprepared one tries to finish preparing instead.
                if (period.prepared) {
                    period.listener.onSourceInfoRefreshed(period.durationUs, seekable.isSeekable(), period.isLive)
                } else {
                    period.maybeFinishPrepare()
                }
            }
            17 -> {
                val audioControl = first as VideoEventDispatcher
                val e = second as Exception
                val listener = audioControl.listener as VideoEventListener
                val analyticsCollector = (listener as PlayerComponentListener).player.analyticsCollector as AnalyticsDispatcher
                val eventTime = analyticsCollector.currentEventTime()
                analyticsCollector.sendEvent(eventTime, 1030, ErrorEventInvoker(eventTime, e, 0))
            }
            18 -> {
                val group2 = first as VideoEventDispatcher
                val adMediaInfo = second as VideoDimensions
                val listener = group2.listener as VideoEventListener
                val player = (listener as PlayerComponentListener).player
                // The new size is stored on the player before the event is sent, so listeners that
                // read videoSize see the new value.
                player.videoSize = adMediaInfo
                val event = ListenerEventInvoker(adMediaInfo, 11)
                player.listeners.sendEvent(25, event)
            }
            19 -> {
                val group3 = first as VideoEventDispatcher
                val adMediaInfo2 = second as String
                val listener = group3.listener as VideoEventListener
                val analyticsCollector = (listener as PlayerComponentListener).player.analyticsCollector as AnalyticsDispatcher
                val eventTime = analyticsCollector.currentEventTime()
                analyticsCollector.sendEvent(eventTime, 1019, NamedEventInvoker(eventTime, adMediaInfo2, 1))
            }
            20 -> {
                val profileInstallerInitializer = first as ProfileInstallerInitializer
                val context = second as Context
                // The handler is bound to the main looper, so ContextTask runs on the main thread.
                val handler: Handler = HandlerFactory.createAsync(Looper.getMainLooper())
                // Math.max(1000, 1) is 1000, so nextInt returns 0..999 and the delay falls between
                // 5000 and 5999 ms; for example, 321 gives 5321 ms.
                val nextInt = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(ContextTask(context, 1), (nextInt + 5000).toLong())
            }
            21 -> {
                val splitListenerWrapper = first as ExtensionEmbeddingBackend.SplitListenerWrapper
                ExtensionEmbeddingBackend.SplitListenerWrapper.a(splitListenerWrapper, second as List<*>)
            }
            22 -> {
                val wrapper = first as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(wrapper, second as WindowLayoutInfo)
            }
            23 -> {
                val windowMetricsCalculator = first as AccessTokenHub
                // second goes only to consume; the token refresh does not use it.
                InteropUtils.consume(second)
                windowMetricsCalculator.refreshToken()
            }
            24 -> {
                // Publishes the install event once per application id
                val context2 = first as Context
                val applicationId = second as String
                val sdk = SdkCore.instance
                // Nothing runs while CrashGuard reports the SDK as crashing.
                if (!CrashGuard.isCrashing(sdk)) {
                    try {
                        val identifiers = SdkLocator.attributionIdentifiers(context2)
                        val sharedPreferences = context2.getSharedPreferences("com.facebook.sdk.attributionTracking", 0)
                        // The preference key is the application id followed by ping, so an id of
                        // 12345 gives 12345ping; the stored value is the time of the last
                        // successful publish, and 0 means none.
                        val string = applicationId + "ping"
                        val what = sharedPreferences.getLong(string, 0L)
                        // The payload is built on every run, even when a publish is already
                        // recorded; a JSONException is wrapped here and then caught by the generic
                        // Exception handler below.
                        val installPayload: JSONObject = try {
                            EventRequestBuilder.buildPayload(GraphEventType.MOBILE_INSTALL_EVENT, identifiers, AppEventsHub.helper.anonymousDeviceId(context2), SdkCore.limitEventUsage(context2), context2)
                        } catch (e: JSONException) {
                            throw SdkException("An error occurred while publishing install.", e)
                        }
                        // For an id of 12345, the request posts to 12345/activities.
                        val graphPath = String.format("%s/activities", applicationId)
                        val request = SdkHelpers.newPostRequest(null, graphPath, installPayload, null)
                        // Short-circuit evaluation sends the request only when no timestamp is
                        // stored, and the timestamp is written only when the response has no
                        // error, so a failed publish is attempted again on a later run.
                        if (what == 0L && request.executeAndWait().error == null) {
                            val editor = sharedPreferences.edit()
                            editor.putLong(string, System.currentTimeMillis())
                            editor.apply()
                            SdkHelpers.log(LogBehavior.APP_EVENTS, "pw2", "MOBILE_APP_INSTALL has been logged")
                        }
                    } catch (e: Exception) {
                        // Exceptions are only logged; any other Throwable goes to
                        // CrashGuard.handleThrowable.
                        Log.e("pw2", "Install publish did not complete.", e)
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(sdk, e)
                    }
                }
            }
            25 -> {
                val pendingRequestCallbacks = first as ArrayList<*>
                val pendingRequests = second as RequestBatch
                // All per-request callbacks receive their responses before any batch callback is
                // processed.
                for (pair in pendingRequestCallbacks) {
                    ((pair as Pair<*, *>).first as RequestCallback).onCompleted(pair.second as ApiResponse)
                }
                for (batchCallback in pendingRequests.callbacks) {
                    val refreshRequest = batchCallback as TokenRefreshCallback
                    val requestedAccessToken = refreshRequest.token
                    val currentAccessTokenRefreshRequest = refreshRequest.refreshResult
                    val previousAccessToken = refreshRequest.permissionsCallSucceeded
                    val requestedPermissions = refreshRequest.permissions
                    val deniedPermissions = refreshRequest.declinedPermissions
                    val expiredPermissions = refreshRequest.expiredPermissions
                    val callback = refreshRequest.tokenHub
                    val token = currentAccessTokenRefreshRequest.accessToken
                    val loginResult = currentAccessTokenRefreshRequest.expiresAt
                    val expiresTime = currentAccessTokenRefreshRequest.dataAccessExpirationTime as Long?
                    val applicationId2 = currentAccessTokenRefreshRequest.graphDomain as String?
                    try {
                        val locator = AccessTokenHub.locator
                        // A refresh result is applied only when a current token exists and its
                        // user id is the same reference as the requested token's user id.
                        if (locator.instance().currentToken != null) {
                            val currentToken = locator.instance().currentToken
                            if (currentToken?.userId === requestedAccessToken.userId) {
                                // When the permissions call failed and the refresh returned
                                // neither a token nor an expiry, this callback changes nothing;
                                // continue still runs the finally block.
                                if (!previousAccessToken.get() && token == null && loginResult == 0) {
                                    continue
                                }
                                var expirationTime = requestedAccessToken.expires
                                // expiresAt is absolute seconds and takes precedence over
                                // expiresIn, which counts seconds from now: expiresAt 1,700
                                // becomes Date(1,700,000 ms), and expiresIn 3,600 becomes now plus
                                // 3,600,000 ms. When both are 0, the requested token's expiry is
                                // kept.
                                if (currentAccessTokenRefreshRequest.expiresAt != 0) {
                                    expirationTime = Date(currentAccessTokenRefreshRequest.expiresAt * 1000L)
                                } else if (currentAccessTokenRefreshRequest.expiresIn != 0) {
                                    val time = Date().time
                                    expirationTime = Date(currentAccessTokenRefreshRequest.expiresIn * 1000L + time)
                                }
                                // Fields missing from the refresh fall back to the requested
                                // token. Permission sets come from the refresh only when the
                                // permissions call succeeded, and the data access expiry is also
                                // converted from seconds to milliseconds.
                                val result = SessionToken(
                                    token ?: requestedAccessToken.token,
                                    requestedAccessToken.applicationId,
                                    requestedAccessToken.userId,
                                    if (previousAccessToken.get()) requestedPermissions else requestedAccessToken.permissions,
                                    if (!previousAccessToken.get()) requestedAccessToken.declinedPermissions else deniedPermissions,
                                    if (!previousAccessToken.get()) requestedAccessToken.expiredPermissions else expiredPermissions,
                                    requestedAccessToken.source,
                                    expirationTime,
                                    Date(),
                                    if (expiresTime != null) Date(expiresTime * 1000L) else requestedAccessToken.dataAccessExpirationTime,
                                    applicationId2 ?: requestedAccessToken.graphDomain
                                )
                                locator.instance().setCurrentToken(result, true)
                            }
                        }
                    } finally {
                        // The in-progress flag is reset on every path, including continue and
                        // exceptions, so a new refresh can start.
                        callback.refreshInProgress.set(false)
                    }
                }
            }
            27 -> {
                val accessTokenAppId = first as TokenAppIdPair
                val appEvent = second as AppEventRecord
                if (!CrashGuard.isCrashing(EventQueue::class.java)) {
                    try {
                        val eventCollection = EventQueue.collection
                        // Events are added under the collection's lock, and an app id with no
                        // event collection silently drops the event.
                        synchronized(eventCollection) {
                            val appEventCollection = eventCollection.eventsFor(accessTokenAppId)
                            if (appEventCollection != null) {
                                appEventCollection.addEvent(appEvent)
                            }
                        }
                        // More than 100 queued events trigger an immediate flush unless the flush
                        // policy is explicit-only. Otherwise a single flush is scheduled 15
                        // seconds out, and only when none is pending, so later events share the
                        // same timer.
                        if (EventLogger.shared.flushBehavior() != FlushPolicy.EXPLICIT_ONLY && EventQueue.collection.eventCount() > 100) {
                            EventQueue.flush(FlushTrigger.EVENT_THRESHOLD)
                        } else if (EventQueue.scheduledFuture == null) {
                            EventQueue.scheduledFuture = EventQueue.scheduler.schedule(EventQueue.flushRunnable, 15L, TimeUnit.SECONDS)
                        }
                    } catch (throwable: Throwable) {
                        CrashGuard.handleThrowable(EventQueue::class.java, throwable)
                    }
                }
            }
            28 -> {
                val accessTokenAppId2 = first as TokenAppIdPair
                val events = second as SessionEventStore
                if (!CrashGuard.isCrashing(EventQueue::class.java)) {
                    try {
                        // Persistence failures go to CrashGuard instead of being thrown.
                        EventPersistence.persistEvents(accessTokenAppId2, events)
                    } catch (throwable: Throwable) {
                        CrashGuard.handleThrowable(EventQueue::class.java, throwable)
                    }
                }
            }
            else -> {
                // Records which SDK kits are on the classpath as a bitmask and logs it when it changes
                val context3 = first as Context
                val signature = second as EventLogger
                val `bundle` = Bundle()
                val pieces = arrayOf("com.facebook.core.Core", "com.facebook.login.Login", "com.facebook.share.Share", "com.facebook.places.Places", "com.facebook.messenger.Messenger", "com.facebook.applinks.AppLinks", "com.facebook.marketing.Marketing", "com.facebook.gamingservices.GamingServices", "com.facebook.all.All", "com.android.billingclient.api.BillingClient", "com.android.vending.billing.IInAppBillingService")
                val bits = arrayOf("core_lib_included", "login_lib_included", "share_lib_included", "places_lib_included", "messenger_lib_included", "applinks_lib_included", "marketing_lib_included", "gamingservices_lib_included", "all_lib_included", "billing_client_lib_included", "billing_service_lib_included")
                // Bit i is set when class i of pieces loads, and the bundle gets the flag at index
                // i of bits, so the two arrays must stay aligned; if only the first and third
                // classes load, the bitmask is 5.
                var bitmask = 0
                for (i2 in pieces.indices) {
                    try {
                        // Class.forName only probes whether the class is present; a missing class
                        // is ignored and its bit stays 0.
                        Class.forName(pieces[i2])
                        bundle.putInt(bits[i2], 1)
                        bitmask = bitmask or (1 shl i2)
                    } catch (e: ClassNotFoundException) {
                    }
                }
                val sharedPreferences = context3.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                // The stored default is 0, so with no classes found and nothing stored, no event
                // is logged; the new mask is saved so later runs log only when it changes again.
                if (sharedPreferences.getInt("kitsBitmask", 0) != bitmask) {
                    sharedPreferences.edit().putInt("kitsBitmask", bitmask).apply()
                    signature.logEvent("fb_sdk_initialize", bundle)
                }
            }
        }
    }
}
