/*
 * Reacts to read events from a state machine. A ResumeEvent calls owner.read() depending on the
 * state at that moment, and a CommandEvent goes to SuspendStateMachine2.handle.
 */
package unnamed

/**
 * 按收到的事件读取或处理状态机的当前状态
 */
class FlowStateCollector(
    private val owner: SuspendStateMachine2,
) : suspend (ReadEvent) -> Unit {

    override suspend fun invoke(value: ReadEvent) {
        when (value) {
            is ResumeEvent -> {
                // The state is read once, so every branch decides on the same snapshot.
                when (val current = owner.state.value) {
                    is IgnoredState -> {
                        // 无需处理
                    }

                    is PendingState -> {
                        // 仅当事件等待的正是当前状态时才读取
                        if (current === value.target) {
                            owner.read()
                        }
                    }

                    // An idle machine reads for any ResumeEvent, unlike a pending one, which needs
                    // the identical target.
                    IdleState -> {
                        owner.read()
                    }

                    is FinalState -> {
                        // 最终状态下不允许读取
                        throw IllegalStateException("Can't read in final state.")
                    }

                    else -> {
                        // 其他状态无需处理
                    }
                }
            }
            is CommandEvent -> {
                SuspendStateMachine2.handle(owner, value)
            }
        }
    }
}
