// Stand-in for media3's ExoPlayerImpl (androidx.media3:media3-exoplayer): plays a progressive 16-bit PCM WAV stream in time
// with the looper's clock, handing its PCM to the renderers factory's audio sink; no video rendering.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.BasePlayer
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

internal class ExoPlayerImpl(val context: Context, private val audioSink: AudioSink, private val looper: Looper) : BasePlayer(), ExoPlayer {
    private val handler = Handler(looper)
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    val analyticsCollector = DefaultAnalyticsCollector()
    private var mediaSource: MediaSource? = null
    private var dataSource: DataSource? = null
    private var playbackState = Player.STATE_IDLE
    private var playWhenReady = false
    private var repeatMode = Player.REPEAT_MODE_OFF
    private var bytesPerSecond = 0
    private var frameSize = 2
    private var dataLength = 0L
    private var position = 0L
    private var pendingSeekMs = 0L
    private var lastTickMs = 0L
    private var playing = false
    private val tick = Runnable { advance() }

    override fun setMediaSource(mediaSource: MediaSource) {
        this.mediaSource = mediaSource
        dataSource?.close()
        dataSource = null
        setState(Player.STATE_IDLE)
    }

    override fun addAnalyticsListener(listener: AnalyticsListener) {
        analyticsCollector.listeners.add(listener)
    }

    override fun addListener(listener: Player.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: Player.Listener) {
        listeners.remove(listener)
    }

    /** Buffers, then (on the looper, as media3's playback thread reports back) reads the WAV header and configures the sink. */
    override fun prepare() {
        if (dataSource != null || playbackState != Player.STATE_IDLE) return
        // Only progressive sources are loaded here; any other leaves the player idle with nothing
        // reported, where media3 plays any media source.
        val source = mediaSource as? ProgressiveMediaSource ?: return
        setState(Player.STATE_BUFFERING)
        handler.post { load(source) }
    }

    private fun load(source: ProgressiveMediaSource) {
        if (mediaSource !== source || playbackState != Player.STATE_BUFFERING) return
        val data = source.dataSourceFactory.createDataSource()
        data.open(DataSpec(source.getMediaItem().uri))
        // Fixed offsets of a 44-byte header are read and 16-bit samples are assumed, where
        // media3's WAV extractor walks the chunks and reads the bit depth.
        val header = ByteBuffer.wrap(readFully(data, 44)).order(ByteOrder.LITTLE_ENDIAN)
        val channels = header.getShort(22).toInt()
        val sampleRate = header.getInt(24)
        dataLength = header.getInt(40).toLong() and 0xffffffffL
        frameSize = channels * 2
        bytesPerSecond = sampleRate * frameSize
        dataSource = data
        position = 0
        audioSink.configure(
            Format.Builder().setSampleMimeType("audio/raw").setSampleRate(sampleRate).setChannelCount(channels)
                .setPcmEncoding(C.ENCODING_PCM_16BIT).build(),
            0,
            null
        )
        setState(Player.STATE_READY)
        if (pendingSeekMs > 0) seekTo(pendingSeekMs) else updatePlaying()
    }

    private fun readFully(data: DataSource, size: Int): ByteArray {
        val bytes = ByteArray(size)
        var done = 0
        while (done < size) {
            val read = data.read(bytes, done, size - done)
            if (read == C.RESULT_END_OF_INPUT) break
            done += read
        }
        return bytes
    }

    override fun play() = setPlayWhenReady(true)

    override fun pause() = setPlayWhenReady(false)

    override fun getPlayWhenReady() = playWhenReady

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (this.playWhenReady == playWhenReady) return
        this.playWhenReady = playWhenReady
        listeners.forEach { it.onPlayWhenReadyChanged(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST) }
        updatePlaying()
    }

    override fun isPlaying() = playing

    override fun getPlaybackState() = playbackState

    override fun setRepeatMode(repeatMode: Int) {
        // Listeners hear nothing of the change here, unlike media3, which calls
        // onRepeatModeChanged.
        this.repeatMode = repeatMode
    }

    /** Moves the read position (whole frames) and drops what the sink still holds. */
    override fun seekTo(positionMs: Long) {
        pendingSeekMs = positionMs
        val data = dataSource ?: return
        pendingSeekMs = 0
        val target = (positionMs.coerceAtLeast(0) * bytesPerSecond / 1000).coerceAtMost(dataLength) / frameSize * frameSize
        data.close()
        data.open(DataSpec(mediaSource!!.getMediaItem().uri))
        readFully(data, 44)
        var skipped = 0L
        val scratch = ByteArray(65536)
        while (skipped < target) {
            val read = data.read(scratch, 0, minOf(scratch.size.toLong(), target - skipped).toInt())
            if (read == C.RESULT_END_OF_INPUT) break
            skipped += read
        }
        position = skipped
        audioSink.flush()
        if (playbackState == Player.STATE_ENDED) setState(Player.STATE_READY)
        lastTickMs = SystemClock.uptimeMillis()
        updatePlaying()
    }

    /** One media item: the index is always 0. */
    fun getCurrentMediaItemIndex() = 0

    override fun seekTo(mediaItemIndex: Int, positionMs: Long, isRepeatingCurrentItem: Boolean) = seekTo(positionMs)

    /** Throws unless called on the player's looper thread. */
    fun verifyApplicationThread() {
        // No other method here calls this, where media3's player checks the thread on each public
        // call.
        check(Thread.currentThread() === looper.thread) { "Player is accessed on the wrong thread." }
    }

    override fun getCurrentPosition(): Long = if (dataSource == null) pendingSeekMs else position * 1000 / bytesPerSecond

    override fun getDuration(): Long = if (bytesPerSecond == 0) C.TIME_UNSET else dataLength * 1000 / bytesPerSecond

    override fun release() {
        handler.removeCallbacks(tick)
        playing = false
        dataSource?.close()
        dataSource = null
        audioSink.reset()
        playbackState = Player.STATE_IDLE
    }

    private fun setState(state: Int) {
        if (playbackState == state) return
        playbackState = state
        listeners.forEach { it.onPlaybackStateChanged(state) }
        val time = AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), getCurrentPosition())
        analyticsCollector.listeners.forEach { it.onPlaybackStateChanged(time, state) }
    }

    private fun updatePlaying() {
        val now = playWhenReady && playbackState == Player.STATE_READY
        if (now == playing) return
        playing = now
        handler.removeCallbacks(tick)
        if (now) {
            audioSink.play()
            lastTickMs = SystemClock.uptimeMillis()
            handler.postDelayed(tick, TICK_MS)
        } else {
            audioSink.pause()
        }
        listeners.forEach { it.onIsPlayingChanged(now) }
    }

    /** Hands the sink the PCM of the time passed since the last tick, stamped with its presentation time. */
    private fun advance() {
        val data = dataSource ?: return
        val now = SystemClock.uptimeMillis()
        // Position follows the uptime clock here, not the sink's playback position, and moves on
        // even when handleBuffer returns false, where media3's renderer keeps the buffer and hands
        // it over again.
        val bytes = ((now - lastTickMs) * bytesPerSecond / 1000 / frameSize * frameSize).coerceAtMost(dataLength - position).toInt()
        lastTickMs = now
        if (bytes > 0) {
            val chunk = readFully(data, bytes)
            audioSink.handleBuffer(ByteBuffer.wrap(chunk), RENDERER_OFFSET_US + position * 1_000_000 / bytesPerSecond, 1)
            position += bytes
        }
        if (position >= dataLength) {
            if (repeatMode != Player.REPEAT_MODE_OFF) {
                seekTo(0)
            } else {
                playing = false
                setState(Player.STATE_ENDED)
                audioSink.pause()
                listeners.forEach { it.onIsPlayingChanged(false) }
                return
            }
        }
        handler.postDelayed(tick, TICK_MS)
    }

    private companion object {
        const val TICK_MS = 20L

        /** Renderers count time from 10^12 us, as media3's do. */
        const val RENDERER_OFFSET_US = 1_000_000_000_000L
    }
}
