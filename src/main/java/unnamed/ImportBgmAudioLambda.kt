/*
 * Imports the audio at uri into directory as bgm.wav. On success it saves it through the view
 * model, reports it via onImported, records a BgmSource and adds its track to the secondary mixer.
 * On failure it logs the error. isLoading is set at the start and cleared on either outcome.
 */
package unnamed

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import com.rennovel.foundation.log.Log.Tag
import kotlinx.coroutines.CoroutineScope
import okio.Path
import okio.Path.Companion.toPath

class ImportBgmAudioLambda(
    val directory: String,
    val uri: Uri,
    val isLoading: MutableState<Boolean>,
    val bgmController: AudioEditorViewModel,
    val loop: Boolean,
    val onImported: (String, Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isLoading.value = true
        Path.DIRECTORY_SEPARATOR
        val file =
            directory.toPath(false).resolve("bgm.wav", true)
        val bgmPath = file.toString()
        val result = AudioDefaults.importAudio(uri, bgmPath)
        if (result.isSuccess) {
            bgmController.saveBgm("bgm.wav", directory, loop)
            onImported(bgmPath, loop)
            val clipManager = bgmController.audioClipManager
            // Throws IllegalStateException if a bgm source already exists. This runs after saveBgm
            // and onImported, so a repeat import fails only after those calls have run.
            check(clipManager.bgmSource == null) { "\u76ee\u524d\u4e0d\u5e94\u8be5\u91cd\u590d\u8bbe\u7f6e bgm" }
            val bgmSource = BgmSource(bgmPath)
            clipManager.bgmSource = bgmSource
            // Without a mixer, the source is only recorded and no track is added.
            clipManager.audioMixer?.let { mixer ->
                val audioInfo = bgmSource.toTrack(1.0)
                val queue = mixer.secondaryMixer
                // The add happens while holding the queue's monitor, matching any other code that
                // synchronizes on the same queue.
                synchronized(queue) {
                    queue.tracks.add(audioInfo)
                }
            }
            bgmController.cancelPendingTask()

            isLoading.value = false
        }

        // Runs only for a failed result, so the success branch above never reaches it.
        result.exceptionOrNull()?.let { error ->
            LogConfig.level
            com.rennovel.foundation.log.Log.log(5, Tag.App, "importAudioAsBgm failed." + Log.getStackTraceString(error))
            isLoading.value = false
        }
    }
}
