/*
 * Suspend lambda with two parameters that starts a ScopedBlock in executionScope. create builds a
 * fresh instance for each call and stores the CoroutineScope in scope. invoke then runs
 * invokeSuspend with label 0, which builds a ReconnectCoordinator and the block and hands them to
 * ClipPredicates.runIn. If runIn suspends, the continuation resumes at label 1, where any failure
 * is rethrown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Function1
import kotlin.Function3
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

class ScopedSuspendLambda(
    @JvmField val executionScope: ExecutionScope,
    completion: Continuation<Any?>?,
    @JvmField val onValue: Function1<*, *>,
    @JvmField val onError: Function1<*, *>,
    @JvmField val onComplete: Function1<*, *>,
    @JvmField val handler: Function3<*, *, *>
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume point: 0 before the block starts, 1 after runIn has been called.
     */
    @JvmField
    var label: Int = 0

    @JvmField
    var scope: Any? = null

    /**
     * Each call gets its own label and scope. The callbacks and executionScope are passed on
     * unchanged.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = ScopedSuspendLambda(executionScope, completion as Continuation<Any?>, onValue, onError, onComplete, handler)
        lambda.scope = value
        return lambda
    }

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(
            p1 as CoroutineScope,
            p2 as Continuation<*>
        ) as ScopedSuspendLambda).invokeSuspend(
            Result.success(Unit)
        )

    override fun invokeSuspend(result: Result<Any?>): Any {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.throwOnFailure()
                val coroutineScope = scope as CoroutineScope
                val coordinator = ReconnectCoordinator(
                    executionScope
                )
                val block = ScopedBlock(coroutineScope, handler, onValue,
                    onError, onComplete, coordinator,
                    null
                )
                // label is set before runIn is called, so a resume after suspension goes to branch
                // 1 and does not repeat the setup.
                label = 1
                if (ClipPredicates.runIn(
                        executionScope,
                        block,
                        this
                    ) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }

            1 -> result.throwOnFailure()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
