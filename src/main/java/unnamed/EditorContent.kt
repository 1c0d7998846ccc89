package unnamed

import android.net.Uri
import java.io.File
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.rennovel.voice.editor.EditorActivity

/**
 * EditorActivity's content: the editor screen for the project in [projectFolder] on the editor's one route,
 * in the app's dark theme. The media picked in the editor (uri, whether it is a video) is kept here.
 */
@Composable
fun EditorContent(activity: EditorActivity, projectFolder: String, projectId: Int, recordId: String) {
    val pickedUri = remember { mutableStateOf<Any?>(null) }
    val pickedName = remember { mutableStateOf<Any?>(null) }
    // The player plays the timeline (a WAV as long as the longest project, one hour, that the mixer fills) under the
    // picked video, if any; a newly picked video gets a new player state that keeps the BGM.
    val video = (pickedUri.value as? Uri)?.takeIf { pickedName.value == true }
    val previous = remember { arrayOfNulls<PlayerState>(1) }
    val playerState = remember(video) {
        PlayerState(video, WavDataSource(44100, 2, 3600.0)).also {
            it.bgmPath = previous[0]?.bgmPath ?: File(projectFolder, "bgm.wav").takeIf { bgm -> bgm.exists() }?.path
            previous[0] = it
        }
    }
    MaterialTheme(colorScheme = AppTheme.colorScheme) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            NavHost(rememberNavController(), startDestination = activity.pageName) {
                @Suppress("UNCHECKED_CAST")
                composable(
                    activity.pageName,
                    content = ComposeRouteContent(playerState, projectFolder, projectId, recordId, activity, pickedUri, pickedName)
                        as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit,
                )
            }
        }
    }
}

/** Keeps the editor's last picked media: (uri, name). */
class RouteCallbacks(
    private val kind: Int,
    private val uri: androidx.compose.runtime.MutableState<Any?>,
    private val name: androidx.compose.runtime.MutableState<Any?>,
) : (Any?, Any?) -> Unit {
    override fun invoke(pickedUri: Any?, pickedName: Any?) {
        uri.value = pickedUri
        name.value = pickedName
    }
}
