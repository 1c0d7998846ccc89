package unnamed

import android.content.Context

class AudioClipLoadCoroutine(
    val viewModel: AudioEditorViewModel,
    val index: Int,
    val id: String,
    val context: Context,
) : suspend (jj1) -> Any? {
    override suspend operator fun invoke(scope: jj1): Any? {
        // Both lambdas go to fn1.I with the same scope; only the second call's result is returned.
        fn1.I(scope, null, null, InitAudioRecordLambda(this.viewModel, this.index, this.id, null), 3)
        return fn1.I(scope, null, null, AudioClipContextLambda(this.viewModel, this.context, this.id, null), 3)
    }
}
