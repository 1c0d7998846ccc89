// Stand-in for androidx.activity.compose's rememberLauncherForActivityResult: a launcher on the activity's registry while composed.
package androidx.activity.compose

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O>(private val launcher: ActivityResultLauncher<I>) : ActivityResultLauncher<I>() {
    override fun launch(input: I) = launcher.launch(input)

    override fun unregister() = launcher.unregister()
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val currentOnResult by rememberUpdatedState(onResult)
    val registry = (LocalContext.current as ActivityResultRegistryOwner).activityResultRegistry
    val launcher = remember(contract, registry) {
        ManagedActivityResultLauncher<I, O>(registry.register(contract) { currentOnResult(it) })
    }
    DisposableEffect(launcher) { onDispose { launcher.unregister() } }
    return launcher
}
