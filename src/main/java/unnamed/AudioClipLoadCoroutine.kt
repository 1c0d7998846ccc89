package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The recorder's setup (InitAudioRecordLambda) and the clips' load (AudioClipContextLambda), side by side. */
class AudioClipLoadCoroutine(
    val viewModel: AudioEditorViewModel,
    val index: Int,
    val id: String?,
    val context: Context,
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        // Both lambdas are launched in the same scope; only the second call's result is returned.
        scope.launch(block = InitAudioRecordLambda(this.viewModel, this.index, this.id))
        return scope.launch(block = AudioClipContextLambda(this.viewModel, this.context, this.id))
    }
}

/** Sets the recorder up for project [index], at 44100 Hz or the format of the BGM in [id]. */
class InitAudioRecordLambda(val viewModel: AudioEditorViewModel, val index: Int, val id: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = initAudioRecord(viewModel, 44100, id)
}

/** Loads the project's clips, speakers and the BGM in [id] into the track editor and its mixer. */
class AudioClipContextLambda(val viewModel: AudioEditorViewModel, val context: Context, val id: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.audioClipManager.initialize(viewModel.repo, context, id)
}
