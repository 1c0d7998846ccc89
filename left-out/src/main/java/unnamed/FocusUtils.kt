package unnamed

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View.FOCUS_DOWN
import android.view.View.FOCUS_LEFT
import android.view.View.FOCUS_RIGHT
import android.view.View.FOCUS_UP

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import kotlin.coroutines.Continuation
import kotlin.math.abs
import kotlin.math.max

/**
 * Stateless helpers for directional focus search and for storing pending app events in a private
 * file.
 */
object FocusUtils {
    /**
     * Shared zero-length array, so callers need not allocate an empty one each time.
     */
    @JvmField
    val EMPTY_CONTINUATIONS = arrayOfNulls<Continuation<*>>(0)

    /**
     * Whether candidate1 beats candidate2 for focus in a particular direction because
     * candidate1 overlaps the beam of the source and candidate2 does not.
     *
     * @param direction the direction of movement.
     * @param source The source rectangle.
     * @param candidate1 The first candidate rectangle.
     * @param candidate2 The second candidate rectangle.
     */
    @JvmStatic
    fun isBetterCandidate(
        direction: Int,
        source: Rect,
        candidate1: Rect,
        candidate2: Rect
    ): Boolean {
        // Only candidate1 may lie in the beam of the source
        if (!isInBeam(direction, source, candidate1) || isInBeam(direction, source, candidate2)) {
            // Candidate1 only wins here if it overlaps the source's beam and candidate2 does not;
            // every other case falls to other rules.
            return false
        }

        // candidate2 does not lie fully in the direction of the source
        when (direction) {
            // Candidate2 is not entirely past the source's left edge, so the beam candidate wins.
            FOCUS_LEFT -> if (source.left < candidate2.right) {
                return true
            }

            FOCUS_RIGHT -> if (source.right > candidate2.left) {
                return true
            }

            FOCUS_UP -> if (source.top < candidate2.bottom) {
                return true
            }

            FOCUS_DOWN -> if (source.bottom > candidate2.top) {
                return true
            }

            else -> throw IllegalArgumentException("direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }

        // Horizontal movement always prefers the rectangle in the beam
        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
            // Sideways moves favor the beam candidate whenever candidate2 lies fully beyond the
            // source.
            return true
        }

        // Gap to candidate1 must be smaller than the distance to the far edge of candidate2
        return getGapDistance(direction, source, candidate1) < max(
            1,
            when (direction) {
                // Distance from the source to candidate2's far edge, kept at least 1 so that a
                // zero gap to candidate1 still wins. Example: source.top 100 and candidate2.top 40
                // give 60, so candidate1 must be fewer than 60 pixels away.
                FOCUS_LEFT -> source.left - candidate2.left
                FOCUS_RIGHT -> candidate2.right - source.right
                FOCUS_UP -> source.top - candidate2.top
                FOCUS_DOWN -> candidate2.bottom - source.bottom
                else -> throw IllegalArgumentException("direction must be one of " +
                        "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        )
    }

    /**
     * Whether the candidate overlaps the source on the axis perpendicular to the direction.
     * @param direction the direction of focus search
     * @param source the source rect
     * @param candidate the candidate to look on the direction
     */
    @JvmStatic
    fun isInBeam(direction: Int, source: Rect, candidate: Rect): Boolean {
        when (direction) {
            // The comparisons are inclusive, so a candidate that only touches the source edge
            // still counts as in the beam.
            FOCUS_LEFT, FOCUS_RIGHT -> return candidate.bottom >= source.top && candidate.top <= source.bottom
            FOCUS_UP, FOCUS_DOWN -> return candidate.right >= source.left && candidate.left <= source.right
            else -> throw IllegalArgumentException("direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Whether rect2 lies in the given direction from rect1.
     */
    @JvmStatic
    fun isFartherInDirection(direction: Int, rect1: Rect, rect2: Rect): Boolean {
        when (direction) {
            // Rect2 must start beyond rect1's leading edge, and must either end beyond rect1's
            // trailing edge or lie fully past rect1.
            FOCUS_LEFT -> return ((rect1.right > rect2.right || rect1.left >= rect2.right)
                    && rect1.left > rect2.left)

            FOCUS_RIGHT -> return ((rect1.left < rect2.left || rect1.right <= rect2.left)
                    && rect1.right < rect2.right)

            FOCUS_UP -> return ((rect1.bottom > rect2.bottom || rect1.top >= rect2.bottom)
                    && rect1.top > rect2.top)

            FOCUS_DOWN -> return ((rect1.top < rect2.top || rect1.bottom <= rect2.top)
                    && rect1.bottom < rect2.bottom)

            else -> throw IllegalArgumentException("direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Return the distance between the facing edges of the two rectangles.
     */
    @JvmStatic
    fun getGapDistance(direction: Int, source: Rect, candidate: Rect): Int {
        when (direction) {
            // Clamped to 0, so overlapping rectangles have no gap, never a negative one.
            FOCUS_LEFT -> return max(0, source.left - candidate.right)
            FOCUS_RIGHT -> return max(0, candidate.left - source.right)
            FOCUS_UP -> return max(0, source.top - candidate.bottom)
            FOCUS_DOWN -> return max(0, candidate.top - source.bottom)
            else -> throw IllegalArgumentException("direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Return the distance between the center of two rectangles towards the given direction.
     */
    @JvmStatic
    fun getCenterDistance(direction: Int, source: Rect, candidate: Rect): Int {
        when (direction) {
            FOCUS_LEFT, FOCUS_RIGHT -> {
                // Centers are taken on the axis across the movement, and integer division
                // truncates them. Example: top 0 and height 5 give center 2.
                val sourceCenter = source.top + source.height() / 2
                val candidateCenter = candidate.top + candidate.height() / 2
                return abs(sourceCenter - candidateCenter)
            }
            FOCUS_UP, FOCUS_DOWN -> {
                val sourceCenter = source.left + source.width() / 2
                val candidateCenter = candidate.left + candidate.width() / 2
                return abs(sourceCenter - candidateCenter)
            }
            else -> throw IllegalArgumentException("direction must be one of " +
                    "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }
    }

    /**
     * Synchronized so that two callers never read and delete the same file at once.
     */
    @JvmStatic
    @Synchronized
    fun loadPersistedEvents(): PersistedEvents {
        var input: ObjectInputStream? = null
        var inStream: FileInputStream? = null

        // This method only ever reads the file in the app's private file storage.
        val ip = AppContextProvider.getContext()

        var result: PersistedEvents? = null

        try {
            inStream = ip.openFileInput("AppEventsLogger.persistedevents")

            input = PersistedEventsInputStream(
                BufferedInputStream(inStream))
            result = input.readObject() as PersistedEvents
        } catch (e: FileNotFoundException) {
            // Nothing has been persisted yet
        } catch (e: Exception) {
            // A corrupt or incompatible file is logged, and an empty result is returned rather
            // than thrown.
            Log.w("vu", "Got unexpected exception while reading events: ", e)
        } finally {
            CloseUtils.closeQuietly(input ?: inStream)
            try {
                // The file is deleted after every attempt, so stored events are handed out at most
                // once and a bad file is not read again.
                ip.getFileStreamPath("AppEventsLogger.persistedevents").delete()
            } catch (tr: Exception) {
                Log.w("vu", "Got unexpected exception when removing events file: ", tr)
            }
        }

        // Callers always get a PersistedEvents, which is empty when nothing could be read.
        return result ?: PersistedEvents()
    }

    @JvmStatic
    @Synchronized
    fun savePersistedEvents(persistedEvents: PersistedEvents) {
        val ip: Context = AppContextProvider.getContext()
        var out: ObjectOutputStream? = null
        try {
            // MODE_PRIVATE replaces any earlier file instead of appending to it.
            out = ObjectOutputStream(
                BufferedOutputStream(
                    ip.openFileOutput(
                        "AppEventsLogger.persistedevents",
                        Context.MODE_PRIVATE
                    )
                )
            )
            out.writeObject(persistedEvents)
            out.close()
        } catch (e: Throwable) {
            Log.w("vu", "Got unexpected exception while persisting events: ", e)
            try {
                // A write that fails part way would leave a partial file, so it is removed.
                ip.getFileStreamPath("AppEventsLogger.persistedevents").delete()
            } catch (tr: Exception) {
                // The events file is left in place
            }
        } finally {
            CloseUtils.closeQuietly(out)
        }
    }
}
