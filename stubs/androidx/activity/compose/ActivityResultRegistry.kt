// Stand-in for androidx.activity.compose's rememberLauncherForActivityResult: one launcher while composed, registered on the
// activity's registry under one key (one request code) for the current contract.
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
import java.util.UUID

class ManagedActivityResultLauncher<I, O> : ActivityResultLauncher<I>() {
    internal var launcher: ActivityResultLauncher<I>? = null

    override fun launch(input: I) = launcher!!.launch(input)

    override fun unregister() {
        launcher?.unregister()
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val currentOnResult by rememberUpdatedState(onResult)
    val registry = (LocalContext.current as ActivityResultRegistryOwner).activityResultRegistry
    // Plain remember rather than the library's rememberSaveable, so a recreated activity gets a
    // new key.
    val key = remember { UUID.randomUUID().toString() }
    val launcher = remember { ManagedActivityResultLauncher<I, O>() }
    DisposableEffect(registry, key, contract) {
        launcher.launcher = registry.register(key, contract) { currentOnResult(it) }
        onDispose { launcher.unregister() }
    }
    return launcher
}
