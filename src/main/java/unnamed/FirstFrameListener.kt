package unnamed

import androidx.media3.common.BasePlayer as PlayerBase
import androidx.media3.exoplayer.DecoderCounters as DecoderStats
import androidx.media3.exoplayer.ExoPlayer as VideoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl as PlayerImpl
import androidx.media3.exoplayer.analytics.AnalyticsListener as PlaybackEventListener
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime as PlaybackEventTime
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector as EventCollector
import kotlin.jvm.internal.Ref

/** 首帧渲染后（或未收到解码回调就进入就绪状态时）执行一次 seek，随后移除该监听。 */
class FirstFrameListener(
    private val firstFrameFlag: Ref.BooleanRef,
    private val player: VideoPlayer,
    private val seekPosition: Long,
) : PlaybackEventListener {

    /**
     * Marks that a decoder callback arrived, so the seek waits for the first rendered frame
     * instead of the ready state.
     */
    override fun onVideoEnabled(
        eventTime: PlaybackEventTime,
        decoderCounters: DecoderStats,
    ) {
        // 记录已收到解码回调
        firstFrameFlag.element = true
    }

    /**
     * If no decoder callback has arrived, the first frame is ignored and the listener stays
     * registered.
     */
    override fun onRenderedFirstFrame(eventTime: PlaybackEventTime, output: Any, renderTimeMs: Long) {
        // 首帧渲染后执行 seek，并移除监听（仅执行一次）
        if (firstFrameFlag.element) {
            val basePlayer = player as PlayerBase
            // These casts throw if the player is not both PlayerBase and PlayerImpl.
            basePlayer.seekTo((basePlayer as PlayerImpl).getCurrentMediaItemIndex(), seekPosition, false)
            val playerImpl = player as PlayerImpl
            // The thread is checked before the listener list is changed.
            playerImpl.verifyApplicationThread()
            (playerImpl.analyticsCollector as EventCollector).listeners.remove(this)
        }
    }

    override fun onPlaybackStateChanged(eventTime: PlaybackEventTime, state: Int) {
        // Covers reaching this state with no decoder callback, so the seek still runs exactly
        // once.
        if (state == 3 && !firstFrameFlag.element) {
            val basePlayer = player as PlayerBase
            basePlayer.seekTo((basePlayer as PlayerImpl).getCurrentMediaItemIndex(), seekPosition, false)
            val playerImpl = player as PlayerImpl
            playerImpl.verifyApplicationThread()
            (playerImpl.analyticsCollector as EventCollector).listeners.remove(this)
        }
    }
}
