package unnamed

import android.content.Context

class RefreshAudioCoroutine(
    val viewModel: EditorState,
    val repository: AudioEditorViewModel,
    val context: Context,
    val state: TimelineState,
) : suspend (jj1) -> Unit {
    override suspend operator fun invoke(scope: jj1) {
        val function2 =
            AudioTrackRefresher(this.repository, this.viewModel, this.context, this.state)
        // Suspends until updates completes, passing every emission to the same refresher instance.
        this.viewModel.updates.collect(function2)
    }
}
