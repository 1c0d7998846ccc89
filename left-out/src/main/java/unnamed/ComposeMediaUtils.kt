/*
 * Collects unrelated helpers: a Compose card layout, timeline block range and speed arithmetic,
 * video dimensions from retriever metadata, undelivered-element handler plumbing for coroutines, a
 * text check on a buffer prefix, a guarded container start-up, and a mode scorer that looks ahead
 * in a string. The timeline limit helpers share the file-level speedRange bounds and divide a
 * block's speed-scaled length by one of them to find how far an edge may move. The mode scorer
 * keeps six running float costs, one per mode, and calls findMinimumScore to round them up, find
 * the lowest and mark every mode tied at it. bindUndeliveredHandler wraps invokeUndeliveredHandler
 * so that a failing handler is reported to the coroutine context.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.util.Size
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import java.io.EOFException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays

/**
 * Draws a rounded dark card with 24dp padding; the title label appears only when title is
 * non-null, but both 24dp spacers are drawn regardless, so even empty content leaves 48dp between
 * the title area and trailing.
 */
@Composable
public fun SectionWithTitle(
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {}
) = Column(
    modifier
        .background(Color(0xFF202020), RoundedCornerShape(24.dp))
        .padding(24.dp)
) {
    if (title != null) {
        Label(
            title,
            Modifier,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
    }
    Spacer(Modifier.height(24.dp))
    content()
    Spacer(Modifier.height(24.dp))
    trailing()
}

// Stores a copy of the block with the new range; the speed is rescaled when the length changes.
public fun TimelineBlockList.setInterpolatedValue(
    block: TimelineBlock,
    index: Int,
    clipTop: Int,
    clipBottom: Int
) {
    set(
        index, block.copyWithRange(
            newRange = clipTop..clipBottom,
            newSpeed = (clipBottom - clipTop).let {
                // Length is last minus first, so resizing 0..100 to 0..50 gives speed / (50 /
                // 100), doubling the speed; an unchanged length keeps the speed as is.
                if (it != (block.range.last - block.range.first)) {
                    block.speed / (it.toFloat() / (block.range.last - block.range.first).toFloat())
                } else block.speed
            }
        )
    )
}


public fun DurationReader.getVideoSize(): Size {

    val width: Int
    val height: Int

    val rotation = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
    )?.toInt()

    // For a quarter-turn rotation the width and height keys are swapped so the Size matches
    // display orientation; 180 degrees or missing rotation metadata keeps them as stored.
    val isRotated = rotation == 90 || rotation == -90 || rotation == 270

    // A missing width or height value falls back to 0 for that side.
    width = retriever.extractMetadata(
        if (isRotated) MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
        else MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
    )?.toInt() ?: 0

    height = retriever.extractMetadata(
        if (isRotated) MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
        else MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
    )?.toInt() ?: 0

    return Size(width, height)
}

/**
 * The returned callback ignores the throwable it receives, runs handler on element with no prior
 * exception, and passes any resulting ElementHandlerException to handleCoroutineException for
 * context.
 */
@OptIn(InternalCoroutinesApi::class)
public fun <E> bindUndeliveredHandler(
    handler: (E) -> Unit,
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit = { _: Throwable ->
    invokeUndeliveredHandler(handler, element, null)?.let { handleCoroutineException(context, it) }
}

/**
 * Runs handler on element; if it does not throw, the given exception is returned unchanged, null
 * included.
 */
public fun <E> invokeUndeliveredHandler(
    handler: (E) -> Unit,
    element: E,
    exception: ElementHandlerException?
): ElementHandlerException? {
    try {
        handler(element)
    } catch (e: Throwable) {
        // A throw becomes a new wrapping exception when there is none yet or the existing one
        // already has this throwable as its cause; otherwise it is attached as suppressed and the
        // existing one is returned.
        if (exception == null || exception.cause === e) {
            return ElementHandlerException("Exception in undelivered element handler for $element", e)
        }
        exception.addSuppressed(e)
    }
    return exception
}

// Furthest end the block may reach for the given anchor, scaled by the speed limits.
public fun limitEnd(block: TimelineBlock, anchor: SnapAnchor): Int {
    val first: Int
    val scaledLength: Float
    val limit: Float
    // Example for EndToStart: range 100..300, speed 1.0, limit 2.0 gives 200 / 2 = 100, plus first
    // 100, so the end may reach 200. Anchors other than the two end anchors return 3600000.
    when (anchor) {
        SnapAnchor.EndToStart -> {
            first = block.range.first
            scaledLength = (block.range.last - block.range.first) * block.speed
            limit = speedRange.endInclusive
        }
        SnapAnchor.EndToEnd -> {
            first = block.range.first
            scaledLength = (block.range.last - block.range.first) * block.speed
            limit = speedRange.start
        }
        else -> return 3600000
    }
    // toInt truncates, so the bound rounds toward the start.
    return (scaledLength / limit).toInt() + first
}

// Earliest start the block may reach for the given anchor, never below zero.
public fun limitStart(block: TimelineBlock, anchor: SnapAnchor): Int {
    // Measures back from last: range 100..300, speed 1.0, speedRange.start 0.5 gives 300 - 400 =
    // -100, which the coercion lifts to 0; other anchors give 0.
    val start = when (anchor) {
        SnapAnchor.StartToStart -> {
            block.range.last -
                ((block.range.last - block.range.first) * block.speed / speedRange.start).toInt()
        }
        SnapAnchor.StartToEnd -> {
            block.range.last -
                ((block.range.last - block.range.first) * block.speed / speedRange.endInclusive).toInt()
        }
        else -> 0
    }
    return start.coerceAtLeast(0)
}

/**
 * Copies at most 64 bytes into a separate buffer and decodes at most 16 code points from it; any
 * ISO control character that is not whitespace, such as NUL, makes the result false. An empty
 * buffer returns true because the prefix is exhausted before any check.
 */
public fun DataBuffer.isProbablyText(): Boolean {
    try {
        val prefix = DataBuffer()
        copyTo(0L, size.coerceAtMost(64L), prefix)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false
    }
}

@Throws(ContainerException::class)
public fun startDependencies(appDeclaration: AppDeclaration) {
    // Holding the GlobalContainer lock makes the check of current and its assignment atomic, so a
    // second start throws instead of replacing the container. current is set before appDeclaration
    // runs, and eager instances are created only after the declaration has configured the
    // application.
    synchronized(GlobalContainer) {
        val application = ContainerApplication()
        if (GlobalContainer.current != null) {
            throw ContainerException("A Koin Application has already been started", 5)
        }
        GlobalContainer.current = application.container
        appDeclaration.invoke(application)
        application.container.createEagerInstances()
    }
}

public fun throwIllegalCharacter(c: Char) {
    val hex = Integer.toHexString(c.code)
    // Pads the hex code to four digits, e.g. 'é' (code 0xe9) gives 00e9; a Char never exceeds four
    // hex digits.
    val padded = "0000".substring(0, 4 - hex.length) + hex
    throw IllegalArgumentException("Illegal character: $c (0x$padded)")
}

// Picks the mode (0..5) whose running score is best for the text ahead of startPos.
public fun getBreakPoint(text: String, startPos: Int, currentMode: Int): Int {
    val length = text.length
    if (startPos >= length) {
        return currentMode
    }

    // Mode 0 starts cheapest; when a current mode is given every cost rises by one and that mode's
    // cost is zeroed, so staying in it starts cheapest.
    var score = floatArrayOf(
        0.0f,
        1.0f,
        1.0f,
        1.0f,
        1.0f,
        1.25f
    )

    if (currentMode != 0) {
        score = floatArrayOf(
            1.0f,
            2.0f,
            2.0f,
            2.0f,
            2.0f,
            2.25f
        )
        score[currentMode] = 0.0f
    }
    var i = 0
    // Each character adds to all six costs; from the fourth character on the rounded costs are
    // compared and the loop either returns a mode or keeps scanning, and at end of text a final
    // comparison decides.
    while (true) {
        val index = startPos + i
        if (index == length) {
            val use = ByteArray(6)
            val score1 = IntArray(6)
            val min = findMinimumScore(score, score1, use)

            var wordBreakers = 0
            for (i2 in 0 until 6) {
                wordBreakers += use[i2]
            }
            // At end of text mode 0 wins any tie at the minimum; otherwise a sole lowest mode
            // among 5, 4, 2 and 3 is returned in that order, and any other case, ties included,
            // gives 1.
            if (score1[0] == min) {
                return 0
            }
            if (wordBreakers == 1 && use[5] > 0) {
                return 5
            }
            if (wordBreakers == 1 && use[4] > 0) {
                return 4
            }
            if (wordBreakers == 1 && use[2] > 0) {
                return 2
            }
            if (wordBreakers == 1 && use[3] > 0) {
                return 3
            }
            return 1
        }
        val current = text[index]
        when {
            // Digits cost half in mode 0; any other character first rounds the cost up, e.g. 0.5
            // after one digit becomes ceil(0.5) + 1 = 2 for a following letter.
            isDigit(current) -> {
                score[0] += 0.5f
            }
            isHighLatin(current) -> {
                score[0] = ceil(score[0]) + 2.0f
            }
            else -> {
                score[0] = ceil(score[0]) + 1.0f
            }
        }
        if (current == ' ' || current in '0'..'9' || current in 'A'..'Z') {
            score[1] += 2.0f / 3.0f
        } else if (isHighLatin(current)) {
            score[1] += 8.0f / 3.0f
        } else {
            score[1] += 4.0f / 3.0f
        }
        if (current == ' ' || current in '0'..'9' || current in 'a'..'z') {
            score[2] += 2.0f / 3.0f
        } else if (isHighLatin(current)) {
            score[2] += 8.0f / 3.0f
        } else {
            score[2] += 4.0f / 3.0f
        }
        // Mode 3 is cheap only for the isSafeChar set and costly for everything else.
        if (isSafeChar(current)) {
            score[3] += 2.0f / 3.0f
        } else if (isHighLatin(current)) {
            score[3] += 13.0f / 3.0f
        } else {
            score[3] += 10.0f / 3.0f
        }
        // Mode 4 charges 0.75 for any character from space through '^'.
        if (current in ' '..'^') {
            score[4] += 0.75f
        } else if (isHighLatin(current)) {
            score[4] += 17.0f / 4.0f
        } else {
            score[4] += 13.0f / 4.0f
        }

        score[5] = score[5] + 1.0f
        if (++i < 4) continue
        val score1 = IntArray(6)
        val use = ByteArray(6)
        findMinimumScore(score, score1, use)

        var wordBreakers = 0
        for (i2 in 0 until 6) {
            wordBreakers += use[i2]
        }
        // Mode 0 is returned only while its rounded cost is strictly below all five others.
        if ((score1[0] >= score1[5]) || (score1[0] >= score1[1]) || (score1[0] >= score1[2]) || (score1[0] >= score1[3]) || (score1[0] >= score1[4])) {
            if (score1[5] < score1[0] || use[1] + use[2] + use[3] + use[4] == 0) {
                return 5
            } else if (wordBreakers == 1 && use[4] > 0) {
                return 4
            } else if (wordBreakers == 1 && use[2] > 0) {
                return 2
            } else if (wordBreakers == 1 && use[3] > 0) {
                return 3
            }

            // Mode 1 needs to beat 0, 5, 4 and 2 by more than one and 3 strictly; a tie with 3 is
            // settled by looking ahead, and every other case keeps reading characters.
            if (score1[1] + 1 >= score1[0]) {
                continue
            } else if (score1[1] + 1 >= score1[5]) {
                continue
            } else if (score1[1] + 1 >= score1[4]) {
                continue
            } else if (score1[1] + 1 >= score1[2]) {
                continue
            } else if (score1[1] < score1[3]) {
                return 1
            } else if (score1[1] != score1[3]) {
                continue
            }

            // Looks ahead while characters stay in the safe set: meeting '\r', '*' or '>' chooses
            // 3, while any other unsafe character or end of text chooses 1.
            for (j in i + startPos + 1 until length) {
                val c = text[j]
                if (c == '\r' || c == '*' || c == '>') {
                    return 3
                }
                if (!isSafeChar(c)) {
                    break
                }
            }
            return 1
        } else {
            return 0
        }
    }
}

public fun isDigit(c: Char): Boolean = c in '0'..'9'

public fun isHighLatin(c: Char): Boolean = c in '\u0080'..'\u00ff'

public fun isSafeChar(c: Char): Boolean =
    c == '\r' || c == '*' || c == '>' || c == ' ' || c in '0'..'9' || c in 'A'..'Z'

/**
 * Writes each rounded-up cost into scores, returns the minimum and leaves use at 1 for every index
 * tied at it, clearing use whenever a lower value appears; costs 2.1, 3.0, 2.5, 4.0 round to 3, 3,
 * 3, 4 and mark the first three.
 */
public fun findMinimumScore(score: FloatArray, scores: IntArray, use: ByteArray): Int {
    Arrays.fill(use, 0.toByte())
    var min = Int.MAX_VALUE

    for (i in 0..5) {
        val score1 = ceil(score[i]).toInt()
        scores[i] = score1

        if (min > score1) {
            Arrays.fill(use, 0.toByte())
            min = score1
        }

        if (min == score1) {
            use[i]++
        }
    }

    return min
}
