/*
 * Drives the video utility host through its Pigeon message channels the way Dart would. Each call
 * encodes its arguments with VideoUtilsHost.codec, sends them from the Dart side of the app's
 * Flutter engine and blocks for the reply list. makeClip registers a temp file with Robolectric's
 * extractor and metadata-retriever shadows, so the host sees a 1920x1080 AVC video with a stereo
 * AAC track and a single frame at time 0. Replies are checked in Pigeon's shapes: a one-element
 * list on success, and a three-element list for an error.
 */
package unnamed

import ai.obretec.magpie.AppRunner
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Job 7: from the app's start, the video utilities called on their Pigeon channels as the Dart side calls them. */
@RunWith(AppRunner::class)
class VideoUtilsPluginTest {
    private fun call(method: String, vararg args: Any?): List<Any?> {
        // The reply callback completes this future. get below waits at most 10 s, so a reply that
        // never arrives fails the test with a TimeoutException instead of hanging it.
        val reply = CompletableFuture<Any?>()
        BasicMessageChannel(FlutterRouter.flutterEngine!!.dartExecutor.dartSide, "dev.flutter.pigeon.video_utils.VideoUtilsHost.$method", VideoUtilsHost.codec)
            .send(args.toList()) { reply.complete(it) }
        @Suppress("UNCHECKED_CAST")
        return reply.get(10, TimeUnit.SECONDS) as List<Any?>
    }

    /** A 2 s (or [durationMs]) 1920x1080 clip with AAC-LC stereo sound, as Android's extractor and retriever see it. */
    private fun makeClip(durationMs: String = "2000", frames: String = "50"): String {
        // These 4096 bytes are what the metadata's fileSize is expected to report.
        val file = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(4096)) }
        // Tracks, metadata and the frame are all keyed by this path-based data source, so the host
        // must open the clip by the same path.
        val source = DataSource.toDataSource(file.path)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 1920, 1080).apply {
            // Track durations are set in microseconds. 2,000,000 and 1,990,000 are expected back
            // as 2000 and 1990 in the millisecond fields.
            setLong(MediaFormat.KEY_DURATION, 2_000_000)
        }, ByteArray(64))
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2).apply {
            setInteger(MediaFormat.KEY_PROFILE, 2)
            setLong(MediaFormat.KEY_DURATION, 1_990_000)
        }, ByteArray(64))
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to durationMs,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT to frames,
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE to "video/mp4",
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        // The thumbnail request below is answered from this 1920x1080 frame at time 0, the only
        // frame registered.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888))
        return file.path
    }

    @Test
    fun metadataThumbnailAndPath() {
        val path = makeClip()
        val metadata = call("getMediaMetadata", path).single() as MediaMetadata2
        // An fps of 25 is 50 frames over the 2000 ms duration. Rotation 90 is reported as given,
        // with width and height left unswapped.
        assertEquals(listOf(2000L, 1920L, 1080L, 90L, 25L), with(metadata) { listOf(duration, width, height, rotation, fps) })
        assertEquals(listOf("avc", "mp4a-latm", "video/mp4"), with(metadata) { listOf(videoCodec, audioCodec, mimeType) })
        assertEquals(listOf(2L, 48000L, 1L, 1L, 4096L), with(metadata) { listOf(audioChannels, audioSampleRate, audioTracks, videoTracks, fileSize) })
        assertEquals(listOf(2000L, 1990L), listOf(metadata.videoTrackDurationMillis, metadata.audioTrackDurationMillis))
        assertEquals("[]", metadata.avcCodecs)
        assertEquals(metadata, call("getFullMediaMetadata", path).single())

        // Only a width: the height follows the frame's aspect ratio, truncated (360 / 1920 * 1080 = 202.5).
        val png = call("createThumbnail", ThumbnailOptions(path, width = 360)).single() as ByteArray
        val thumbnail = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(listOf(360, 202), listOf(thumbnail.width, thumbnail.height))
        // The id is expected back unchanged as the path.
        assertEquals(listOf("42"), call("getMediaPathById", "42"))

        // Under a second, frames per whole second can't be counted: the rate falls back to 30.
        assertEquals(30L, (call("getMediaMetadata", makeClip("500", "15")).single() as MediaMetadata2).fps)
    }

    @Test
    fun missingFile() {
        // Metadata of a missing file is an error reply (code, message, details); its thumbnail is null.
        assertEquals(3, call("getMediaMetadata", "/nowhere.mp4").size)
        assertNull(call("createThumbnail", ThumbnailOptions("/nowhere.mp4")).single())
    }
}
