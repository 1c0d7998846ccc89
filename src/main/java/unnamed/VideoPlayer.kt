package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.Player
import kotlinx.coroutines.Job

/**
 * The player's view (the source form of VideoPlaybackKt's compiled ProgressBar): runs the player on the
 * screen's lifecycle (PlayerLifecycleObserver makes it with factory), gives a newly made player its media
 * once, and releases it when the view goes. The picture area is empty: the player stand-in draws no video.
 */
@Composable
fun VideoPlayer(modifier: Modifier, state: PlayerState, factory: PlayerFactory) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val lastPts = remember(state) { mutableLongStateOf(0L) }
    val progressJob = remember(state) { mutableStateOf<Job?>(null) }
    DisposableEffect(state) {
        val observer = PlayerLifecycleObserver(factory, context, state, state.player, lastPts, scope, progressJob)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            progressJob.value?.cancel()
            state.release()
        }
    }
    val player = state.player.value
    LaunchedEffect(player) {
        // A player made on the first start has no media yet; one made on a later start was prepared by the observer.
        if (player != null && player.playbackState == Player.STATE_IDLE) {
            PlayerSetup.prepareMedia(player, context, state.primarySource, state.secondarySource, state.startPosition.value + state.positionOffset)
            player.prepare()
        }
    }
    Box(modifier)
}
