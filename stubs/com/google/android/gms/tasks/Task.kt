// Stand-in for Google Play services Tasks (AAR only): a result or failure set once, listeners run on their executor.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> internal constructor() {
    private val listeners = ArrayList<() -> Unit>()
    var isComplete = false
        private set
    /**
     * Gives null before completion or after failure; the real getResult throws
     * IllegalStateException while unfinished and RuntimeExecutionException once failed.
     */
    var result: T? = null
        private set
    var exception: Exception? = null
        private set

    val isSuccessful: Boolean get() = isComplete && exception == null

    internal fun complete(value: T?, error: Exception?) {
        val pending = synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            result = value
            exception = error
            isComplete = true
            listeners.toList().also { listeners.clear() }
        }
        pending.forEach { it() }
    }

    private fun whenDone(executor: Executor, action: () -> Unit): Task<T> {
        val run = { executor.execute(action) }
        val now = synchronized(this) { if (isComplete) true else { listeners += run; false } }
        if (now) run()
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in T>): Task<T> =
        whenDone(executor) { if (exception == null) listener.onSuccess(result as T) }

    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<T> =
        whenDone(executor) { exception?.let { listener.onFailure(it) } }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> =
        whenDone(TaskExecutors.MAIN_THREAD) { listener.onComplete(this) }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(e: Exception) = task.complete(null, e)
}

object Tasks {
    @JvmStatic
    fun <T> forException(e: Exception): Task<T> = TaskCompletionSource<T>().apply { setException(e) }.task
}

object TaskExecutors {
    @JvmField
    val MAIN_THREAD: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
