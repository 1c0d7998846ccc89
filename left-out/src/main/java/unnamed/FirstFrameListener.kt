package unnamed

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
    override fun onDecoderInitialized(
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
    override fun onRenderedFirstFrame(eventTime: PlaybackEventTime, output: Any) {
        // 首帧渲染后执行 seek，并移除监听（仅执行一次）
        if (firstFrameFlag.element) {
            val basePlayer = player as PlayerBase
            // These casts throw if the player is not both PlayerBase and PlayerImpl.
            basePlayer.seekTo((basePlayer as PlayerImpl).getCurrentItemIndex(), seekPosition, false)
            val playerImpl = player as PlayerImpl
            // The thread is checked before the listener list is changed.
            playerImpl.verifyThread()
            (playerImpl.analyticsCollector as EventCollector).listeners.remove(this)
        }
    }

    override fun onPlaybackStateChanged(eventTime: PlaybackEventTime, state: Int) {
        // Covers reaching this state with no decoder callback, so the seek still runs exactly
        // once.
        if (state == 3 && !firstFrameFlag.element) {
            val basePlayer = player as PlayerBase
            basePlayer.seekTo((basePlayer as PlayerImpl).getCurrentItemIndex(), seekPosition, false)
            val playerImpl = player as PlayerImpl
            playerImpl.verifyThread()
            (playerImpl.analyticsCollector as EventCollector).listeners.remove(this)
        }
    }
}
