/*
 * Runs one task, then removes its waiter from owner._waiters even if the task throws or is
 * cancelled.
 */
package unnamed

// 执行任务，结束后（无论成功与否）移除等待项
suspend fun removeWaiter(
    source: SuspendTask,
    owner: WaiterOwner,
    item: WaiterItem,
) {
    try {
        source.execute()
    } finally {
        owner._waiters.remove(item)
    }
}
