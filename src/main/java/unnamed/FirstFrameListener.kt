/*
 * The shared BooleanRef joins the callbacks: onVideoEnabled sets it, onRenderedFirstFrame seeks
 * only when it is set, and onPlaybackStateChanged seeks only while it is still clear. Both paths
 * seek to seekPosition within the current media item and then detach this listener from the
 * DefaultAnalyticsCollector, so it does not fire again.
 */
package unnamed

import androidx.media3.common.BasePlayer
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ExoPlayerImpl
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import kotlin.jvm.internal.Ref

/** 首帧渲染后（或未收到解码回调就进入就绪状态时）执行一次 seek，随后移除该监听。 */
class FirstFrameListener(
    private val firstFrameFlag: Ref.BooleanRef,
    private val player: ExoPlayer,
    private val seekPosition: Long,
) : AnalyticsListener {

    override fun onVideoEnabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters,
    ) {
        // 记录已收到解码回调
        firstFrameFlag.element = true
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        // 首帧渲染后执行 seek，并移除监听（仅执行一次）
        if (firstFrameFlag.element) {
            val basePlayer = player as BasePlayer
            // These casts throw if the player is not both BasePlayer and ExoPlayerImpl.
            basePlayer.seekTo((basePlayer as ExoPlayerImpl).getCurrentMediaItemIndex(), seekPosition, false)
            val playerImpl = player as ExoPlayerImpl
            // Checks that the caller is on the player's application thread before the listener
            // list is changed.
            playerImpl.verifyApplicationThread()
            (playerImpl.analyticsCollector as DefaultAnalyticsCollector).listeners.remove(this)
        }
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        // 3 is Player.STATE_READY; once onVideoEnabled has set the flag, this path is skipped and
        // the first rendered frame triggers the seek instead.
        if (state == 3 && !firstFrameFlag.element) {
            val basePlayer = player as BasePlayer
            basePlayer.seekTo((basePlayer as ExoPlayerImpl).getCurrentMediaItemIndex(), seekPosition, false)
            val playerImpl = player as ExoPlayerImpl
            playerImpl.verifyApplicationThread()
            (playerImpl.analyticsCollector as DefaultAnalyticsCollector).listeners.remove(this)
        }
    }
}
