/*
 * Runs one of two jobs chosen by kind, taking its inputs untyped from five slots. Kind 0 flushes
 * and releases an AudioTrack, reports the outcome through a handler, opens a gate and counts down
 * shared pending releases. Any other kind reads JSON from a URL, stores the string under a key and
 * wakes a waiting thread.
 */
package unnamed

import android.media.AudioTrack
import android.os.Handler
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class TaskRunnable(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val track = first as AudioTrack
                val ack = second as AcknowledgeCallback?
                val handler = third as Handler
                val saver = fourth as AppEventsVideoSaver
                val holder = fifth as ConditionGate
                // The posted task kind is 1 when flush or release failed, 0 otherwise.
                var releaseOutcome = 1
                try {
                    track.flush()
                    track.release()
                    releaseOutcome = 0
                } finally {
                    if (ack != null) {
                        // Posting is skipped once the handler's looper thread has ended, so the
                        // acknowledgement is dropped.
                        if (handler.looper.thread.isAlive) {
                            handler.post(TrackReleasedTask(ack, saver, releaseOutcome))
                        }
                    }
                    // Because this runs in finally, the gate opens even when flush or release
                    // throws.
                    holder.open()

                    synchronized(AudioOutput.releaseLock) {
                        // The counter changes only under releaseLock; the release that brings it
                        // from 1 to 0 shuts down the shared executor and clears it.
                        if (--AudioOutput.pendingReleaseCount == 0) {
                            AudioOutput.releaseExecutor.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }

            else -> {
                val url = first as URL
                val result = second as Ref.ObjectRef<String?>
                val kid = third as String
                val lock = fourth as ReentrantLock
                val cond = fifth as Condition
                val connection = url.openConnection() as HttpURLConnection

                try {
                    val responseText: String = connection.inputStream
                        .bufferedReader()
                        .readText()
                    connection.inputStream.close()
                    val jsonResponse = JSONObject(responseText)
                    result.element = jsonResponse.optString(kid)
                } catch (e: Exception) {
                    // Failures are only logged, leaving result.element as it was.
                    Log.d(OpenIdKeyUtil::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    connection.disconnect()
                    // Signalling in finally wakes the waiter after success and failure alike;
                    // Condition.signal requires holding lock.
                    lock.withLock {
                        cond.signal()
                    }
                }
            }
        }
    }
}
