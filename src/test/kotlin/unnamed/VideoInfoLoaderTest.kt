/*
 * Runs VideoInfoLoader under Robolectric on a fake 2560x1440 AVC track that is rotated 90 degrees,
 * then checks the pair of export options the loader writes into a Compose state. JUnit builds a
 * new instance for each test, so the uri setup runs for each test: it writes a 1000-byte file and
 * registers the track with ShadowMediaExtractor. The first test also registers an AVC encoder
 * limited to 1920 on each side; the second registers no encoder. The loader runs in the
 * runBlocking scope, and the state is read only after that scope returns.
 */
package unnamed

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.util.Size
import androidx.compose.runtime.mutableStateOf
import org.robolectric.RuntimeEnvironment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** Job 22: the default and high export qualities offered for a picked video. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoInfoLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val uri = Uri.fromFile(File(context.cacheDir, "portrait.mp4").apply { writeBytes(ByteArray(1000)) }).also { uri ->
        val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 2560, 1440).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            // With a rotation of 90 the displayed size is swapped, which is why the default option
            // is expected to report 1440x2560.
            setInteger(MediaFormat.KEY_ROTATION, 90)
        }
        // The extractor shadow keys its tracks by data source, so the source here must be built
        // from the same uri that the loader is given.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), video, ByteArray(10))
    }

    @Test
    fun offersSourceSizeAndBestPresetThatAnEncoderTakes() {
        val caps = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            setInteger(MediaFormat.KEY_WIDTH, 16)
            // Both sides top out at 1920. The 1440x2560 source exceeds that (2560 > 1920) but the
            // 1080x1920 preset fits, which matches the codecAvailable values asserted below.
            setInteger(MediaFormat.KEY_MAX_WIDTH, 1920)
            setInteger(MediaFormat.KEY_HEIGHT, 16)
            setInteger(MediaFormat.KEY_MAX_HEIGHT, 1920)
        }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps).setIsEncoder(true)
                    .setProfileLevels(arrayOf()).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
                    .build()
            ).build()
        )
        // Starts as null and is filled with (default, high). Either element may be null by its
        // type, hence the !! below.
        val result = mutableStateOf<Pair<EncodeParams?, EncodeParams?>?>(null)
        // The loader is invoked as a function of the coroutine scope. runBlocking also waits for
        // any children launched in that scope before the asserts read the state.
        runBlocking { VideoInfoLoader(context, uri, result)(this) }
        val (default, high) = result.value!!
        assertEquals(Size(1440, 2560), default!!.size)
        assertEquals(false, default.codecAvailable)
        assertEquals(Size(1080, 1920), high!!.size)
        assertEquals(true, high.codecAvailable)
        // The encoder's top bitrate caps both.
        assertEquals(MediaUtils3.maxVideoBitrate(), high.bitrateBps)
        assertEquals(30, high.fps)
    }

    @Test
    fun withoutAnEncoderNeitherQualityCanBeTapped() {
        val result = mutableStateOf<Pair<EncodeParams?, EncodeParams?>?>(null)
        runBlocking { VideoInfoLoader(context, uri, result)(this) }
        // Both elements are cast to EncodeParams, so this assert also fails if either option is
        // null.
        assertEquals(listOf(false, false), result.value!!.toList().map { (it as EncodeParams).codecAvailable })
    }
}
