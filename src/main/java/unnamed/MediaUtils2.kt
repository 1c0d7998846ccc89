/*
 * Reads facts about media files through Android's MediaExtractor, MediaMetadataRetriever,
 * MediaPlayer and MediaStore: track formats, bitrates, durations, frame rate, first timestamp,
 * frame size and file paths, plus a two-byte AAC audio config. Helpers that open a VideoInput or
 * path take an extractor or retriever from the caller and release it before returning, so each
 * call needs a fresh instance. getBitrate and the duration estimate build on findAudioTrack and
 * findVideoTrack, and track choice elsewhere goes through getMimeType. Most failures end in a
 * fallback value such as 0, 25 or null instead of an exception.
 */
package unnamed

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.provider.MediaStore
import android.util.Size
import com.rennovel.foundation.log.Log
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

object MediaUtils2 {

val logTag: Log.Tag = Log.Tag.Util

// Coroutine scope backed by a single-thread executor
private val service: ExecutorService = Executors.newSingleThreadExecutor()
private val runner = CoroutineScope(service.asCoroutineDispatcher() + SupervisorJob())

/**
 * Returns the first track whose mime contains "audio" as a substring, or null when no track
 * matches.
 */
fun findAudioTrack(extractor: MediaExtractor) : MediaFormat? { with(extractor) {
    for (i in 0 until trackCount) {
        val fmt = getTrackFormat(i)
        val mime = fmt.getString("mime")
        if (mime != null && mime.contains("audio")) return fmt       }
    return null
} }

/**
 * Yields 0 when the wanted track is missing or its format has no "bitrate" key, so callers can add
 * audio and video values safely.
 */
fun getBitrate(extractor: MediaExtractor, isAudio: Boolean) : Int {
    val fmt = if (isAudio) findAudioTrack(extractor) else findVideoTrack(extractor)
    return if (fmt != null && fmt.containsKey("bitrate")) fmt.getInteger("bitrate") else 0
}

fun getVideoMetadata(
    mediaMetadataRetriever: MediaMetadataRetriever
): VideoMetadata? {
    return try {
        VideoMetadata().apply {
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            val rotation = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull()
            val width = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val height = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            this.width = width
            this.height = height
            this.rotation = rotation
            this.bitrate = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

// Builds the two-byte AAC audio config: profile (bits 11+), sample rate index (bits 7-10), channel count (bits 3-6)
fun buildAdtsHeader(sampleRate: Int, profile: Int, channelCount: Int) : ByteBuffer {
    fun indexOf(sr: Int) = when (sr) {
        96000 -> 0
        88200 -> 1
        64000 -> 2
        48000 -> 3
        44100 -> 4
        32000 -> 5
        24000 -> 6
        22050 -> 7
        16000 -> 8
        12000 -> 9
        11025 -> 10
        8000 -> 11
        7350 -> 12
        else -> 15
    }
    val config = (indexOf(sampleRate) shl 7) or (profile shl 11) or (channelCount shl 3)
    return ByteBuffer.wrap(byteArrayOf(((config shr 8) and 0xFF).toByte(), (config and 0xFF).toByte()))
}

/**
 * 获取媒体时长
 * @param path 媒体文件路径
 * @return 媒体时长（毫秒），失败时返回null
 */
fun getDurationMs(retriever: MediaMetadataRetriever, path: String): Long? { with(retriever) {
    // A missing file returns null without touching the retriever.
    if (!File(path).exists()) return null
    return try {
        // 方法1: 使用MediaMetadataRetriever
        setDataSource(path)
        val durationStr = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // The retriever passed in is released here, so the caller must not use it again after this
        // call.
        release()
        // If the duration key is absent or not a number, duration stays null, so neither fallback
        // below runs and null is returned.
        var duration = durationStr?.toLongOrNull()

        // 方法2: 时长为0时使用MediaPlayer
        if (duration == 0L) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setDataSource(path)
                mediaPlayer.prepare()
                duration = mediaPlayer.duration.toLong()
            } finally {
                mediaPlayer.release()
            }
        }

        // 方法3: 仍为0时使用MediaExtractor按比特率估算
        if (duration == 0L) {
            val extractor = MediaExtractor()
            var estimated = 0L
            try {
                extractor.setDataSource(path)
                // 视频与音频轨道的比特率之和
                val bitrate = getBitrate(extractor, false) + getBitrate(extractor, true)
                // 估算时长 = 文件大小(bytes) / 比特率(bps) * 8 * 1000
                if (bitrate > 0) estimated = (File(path).length() * 8000L) / bitrate
            } catch (e: IOException) {
                // 无法读取时按0处理
            } finally {
                extractor.release()
            }
            duration = estimated
        }

        duration
    } catch (e: Exception) {
        release()
        null
    }
} }

fun getFirstMediaPts(extractor: MediaExtractor, videoPath: VideoInput, type: String): Long { with(extractor) {
    var pts =  0L
    return try {
        // The extractor is released in the finally block, so each call needs a fresh one.
        videoPath.openExtractor(this)
        var trackIndex = -1
        for (i in 0 until trackCount) {
            try {
                val format = getTrackFormat(i)
                if (getMimeType(format).contains(type)) {
                    trackIndex = i
                    break
                }
            } catch (e: IllegalArgumentException) {
                Log.error(Log.Tag.Codec,"getFirstMediaPts type:$type index: $i error: $e")
            }
        }
        // No matching track returns 0; the finally block still releases the extractor.
        if (trackIndex == -1) return 0
        selectTrack(trackIndex)
        // After selecting the track, sampleTime reports the timestamp of its first sample, in
        // microseconds.
        pts = sampleTime
        pts
    } catch (e: IOException) {
        Log.error(Log.Tag.Codec,"getFirstMediaPts type:$type $e")
        pts
    } finally {
        release()
    }
} }

fun getVideoFrameRate(extractor: MediaExtractor, mp4Path: VideoInput): Int { with(extractor) {
    // 25 is returned when there is no video track, when the first video track has no frame-rate
    // key, or when opening fails.
    var frameRate = 25
    return try {
        mp4Path.openExtractor(this)
        var format: MediaFormat
        for (i in 0 until trackCount) {
            format = getTrackFormat(i)
            if (format.getString(MediaFormat.KEY_MIME)?.contains("video") == true) {
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                }
                // Only the first video track counts, even when it has no frame rate.
                break
            }
        }
        frameRate
    } catch (e: IOException) {
        frameRate
    } finally {
        release()
    }
} }

fun getVideoSize(format: MediaFormat): Size { with(format) {
    // Crop edges are inclusive, so the size is right minus left plus one. For example, crop-left 0
    // and crop-right 1919 give a width of 1920.
    val hasCrop =
        containsKey("crop-right") && containsKey("crop-left") && containsKey("crop-bottom") && containsKey("crop-top")
    val width = if (hasCrop) getInteger("crop-right") - this.getInteger("crop-left") + 1 else this.getInteger(
        MediaFormat.KEY_WIDTH
    )
    val height = if (hasCrop) getInteger("crop-bottom") - this.getInteger("crop-top") + 1 else this.getInteger(
        MediaFormat.KEY_HEIGHT
    )
    return Size(width, height)
} }

fun getMimeType(format: MediaFormat): String { with(format) {
    // A missing mime becomes an empty string, so the contains checks in callers simply fail
    // instead of throwing.
    return this.getString("mime") ?: ""
} }

fun findVideoTrack(extractor: MediaExtractor) : MediaFormat? { with(extractor) {
    for (i in 0 until trackCount) {
        val fmt = getTrackFormat(i)
        val mime = fmt.getString("mime")
        if (mime != null && mime.contains("video")) return fmt
    }
    return null
} }

fun getIntOrMinusOne(format: MediaFormat, key: String) : Int = with(format) { if (containsKey(key)) getInteger(key) else -1 }

fun getIntOrDefault(format: MediaFormat, key: String, default: Int) : Int = with(format) { if (containsKey(key)) getInteger(key) else default }

/**
 * Looks the id up in the external, external_primary and internal MediaStore volumes in that order
 * and returns the first path with a video extension.
 */
fun getVideoPathById(context: Context, mediaId: String): String? { with(context) {
    val uris = listOf(
        MediaStore.Files.getContentUri("external"),
        MediaStore.Files.getContentUri("external_primary"),
        MediaStore.Files.getContentUri("internal")
    )
    val exts = setOf(
        "mp4", "mkv", "mov", "mpg", "mpeg", "3gp", "wmv", "flv", "avi", "webm",
        "divx", "vob", "ogv", "asf", "mts", "swf", "rm", "dvr-ms", "ogm"
    )
    for (uri in uris) {
        // 1) 直接尝试按 ID 查询
        var path: String? = null
        // An id of "-1" skips every query, so path stays null on each volume and the method
        // returns null.
        if (mediaId != "-1") {
            contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.Media.DATA),
                "${MediaStore.Images.Media._ID} = ?",
                arrayOf(mediaId),
                null
            )?.use { c ->
                if (c.moveToFirst()) path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        // 2) 仅接受以视频扩展名结尾的路径
        val found = path ?: continue
        // A path on one volume that does not end with a listed extension is ignored, and the next
        // volume is tried.
        if (exts.any { found.lowercase().endsWith(it) }) return found
    }
    return null
} }

/**
 * The duration of the first track whose mime contains type, or 0 when there is none.
 */
fun getTrackDurationUs(extractor: MediaExtractor, input: VideoInput, type: String): Long = try {
    // There is no catch here, so errors from opening the input reach the caller, but the finally
    // block still releases the extractor.
    input.openExtractor(extractor)
    (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
        .firstOrNull { getMimeType(it).contains(type) && it.containsKey(MediaFormat.KEY_DURATION) }
        ?.getLong(MediaFormat.KEY_DURATION) ?: 0L
} finally {
    extractor.release()
}

}
