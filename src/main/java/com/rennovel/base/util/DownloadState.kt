/*
 * Models a download's lifecycle as a sealed hierarchy tied to its Task, where ProgressState
 * reports bytes so far and EndState subtypes mark success or failure with the causing exception.
 */
package com.rennovel.base.util

import androidx.annotation.Keep
import unnamed.Task

@Keep
sealed class DownloadState(
    open val task: Task,
) {
    @Keep
    sealed class EndState(
        override val task: Task,
    ) : DownloadState(task) {

        @Keep
        data class DownloadSuccess(
            override val task: Task,
        ) : EndState(task)

        @Keep
        data class DownloadFailed(
            override val task: Task,
            val error: Exception,
        ) : EndState(task)
    }

    @Keep
    data class ProgressState(
        override val task: Task,
        val totalSize: Long,
        val downloadSize: Long,
        val progress: Float = when {
            /**
             * Progress is kept between 0 and 1: 50 of 200 bytes gives 0.25, 300 of 200 gives 1,
             * and a total of 0 gives 0.
             */
            totalSize <= 0 -> 0f
            downloadSize > totalSize -> 1f
            else -> downloadSize.toFloat() / totalSize.toFloat()
        },
    ) : DownloadState(task)
}
