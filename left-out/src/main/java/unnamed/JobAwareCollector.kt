package unnamed

import kotlin.jvm.internal.Ref

class JobAwareCollector(
    val jobRef: Ref.ObjectRef<TaskJob?>,
    val scope: TaskScope,
    val flowOp: ClipViewModel,
    val downstream: FlowSink<Any?>,
) : FlowSink<Any?> {
    override suspend fun emit(value: Any?) {
        // Cancels the previous job and waits for it before starting the next one
        jobRef.element?.let {
            it.cancel(CancellationCause())
            (it as TaskJobSupport).join()
        }
        // The job is kept so the next emit can cancel it; only the job for the latest value keeps
        // running.
        jobRef.element = CoroutineRunner.launch(
            scope,
            null,
            StartMode.UNDISPATCHED,
            ActionInvokeCoroutine(flowOp, downstream, value, null),
            1,
        )
    }
}
