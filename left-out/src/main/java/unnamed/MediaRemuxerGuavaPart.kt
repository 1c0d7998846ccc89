package unnamed

// Guava internals (MultimapBuilder.arrayListValues, AbstractFuture.AtomicHelper) that R8 merged into MediaRemuxer;
// the app uses the real Guava, so they stay out of the build.
abstract class MediaRemuxerGuavaPart {
    // 以下成员与混音无关：创建每个键预计 2 个值的列表构建器，以及由子类实现的状态原子更新
    open fun listValues(): ListValuesBuilder {
        // Checks the fixed value 2 that the builder uses per key.
        ArgChecks.checkNonNegative(2, "expectedValuesPerKey")
        return ListValuesBuilder(this)
    }

    abstract fun swapListeners(future: FutureState, expected: ListenerNode?, update: ListenerNode?): Boolean

    abstract fun swapValue(future: FutureState, expected: Any?, update: Any?): Boolean

    abstract fun swapWaiters(future: FutureState, expected: WaiterNode?, update: WaiterNode?): Boolean

    abstract fun createMap(): Map<*, *>

    abstract fun takeListeners(future: FutureState): ListenerNode?

    abstract fun takeWaiters(future: FutureState): WaiterNode?

    abstract fun linkNext(waiter: WaiterNode?, next: WaiterNode?)

    abstract fun setThread(waiter: WaiterNode?, thread: Thread?)
}
