/*
 * Suspends while collecting the owner session's messages, using a ContextCallbacks collector built
 * around the given context.
 */
package unnamed

import android.content.Context

/**
 * 带着 [context] 收集 [owner] 的消息流；收集不会正常结束。
 */
class ContextWaitLambda(
    private val owner: AudioEditorViewModel,
    private val context: Context,
) : suspend (LaunchScope) -> Unit {

    override suspend fun invoke(scope: LaunchScope) {
        val messages = owner.session.messages
        val collector = ContextCallbacks(context, 2)
        MessageFlow.collect(messages, collector)
    }
}
