package unnamed

import android.content.Context

import kotlin.jvm.internal.Ref
import kotlin.time.Duration

class PlayerLifecycleObserver(
    val host: PlayerFactory,
    val context: Context,
    val state: AudioRequest2,
    val exoPlayerDelegate: DirectionStateHolder,
    val lastPtsDelegate: LongState,
    val scope: TaskScope,
    val updateProgressJobDelegate: DirectionStateHolder
) : LifecycleEventListener {

    override fun onStateChanged(source: LifecycleSource, event: LifecycleEvent) {
        when (event) {
            LifecycleEvent.ON_START -> {
                val newPlayer = host.create(context, state)
                // A player left in the delegate means the host was stopped but not destroyed. Only
                // then is media prepared and the position saved on stop restored.
                if ((exoPlayerDelegate.value as PlayerApi?) != null) {
                    PlayerSetup.prepareMedia(newPlayer, context, state.primarySource, state.secondarySource, (state.startPosition.value as Duration) + state.positionOffset)
                    newPlayer.prepare()
                    val ms = (lastPtsDelegate as LongStateImpl).readValue()
                    val positionListener = ResumePositionListener(Ref.BooleanRef(), newPlayer, ms)
                    val analytics = newPlayer.analytics as PlayerAnalytics
                    analytics.listeners.add(positionListener)
                }

                if (state.looping) {
                    // Repeat mode 1 is applied when looping is requested.
                    newPlayer.setRepeatMode(1)
                }
                if (state.autoPlay.value as Boolean) {
                    newPlayer.setPlayWhenReady(true)
                }

                val listener = PlayerEventListener(
                    MultiStepLambda(17, state, exoPlayerDelegate),
                    ScopedStateLambda(4, scope, updateProgressJobDelegate, state, exoPlayerDelegate),
                    PlayerStateLambda(exoPlayerDelegate, newPlayer, state, 5)
                )
                // The listener is attached before the player is published through the delegate.
                newPlayer.listeners.add(listener)
                exoPlayerDelegate.value = newPlayer
            }
            LifecycleEvent.ON_PAUSE -> {
                state.pause()
            }
            LifecycleEvent.ON_RESUME -> {
                if (state.autoPlay.value as Boolean) {
                    state.playingState.update(true)
                }
            }
            LifecycleEvent.ON_STOP -> {
                val value = exoPlayerDelegate.value as PlayerApi?
                val pts = if (value != null) {
                    (value as MediaTarget).currentPosition()
                } else {
                    // With no player, the saved position becomes 0.
                    0L
                }
                (lastPtsDelegate as LongStateImpl).writeValue(pts)

                // The player is released but kept in the delegate so the next ON_START can restore
                // its position.
                val value1 = exoPlayerDelegate.value as PlayerApi?
                if (value1 != null) {
                    (value1 as MediaTarget).release()
                }
            }
            LifecycleEvent.ON_DESTROY -> {
                val value = exoPlayerDelegate.value as PlayerApi?
                if (value != null) {
                    (value as MediaTarget).release()
                }
                // Cleared only on destroy, so a later start begins without restoring a position.
                exoPlayerDelegate.value = null
            }
            else -> {
            }
        }
    }
}
