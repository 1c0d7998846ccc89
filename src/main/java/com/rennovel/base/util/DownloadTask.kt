/*
 * Base for download tasks, each with a tag (a random UUID unless given) and a target file.
 */
package com.rennovel.base.util

import androidx.annotation.Keep
import java.io.File
import java.util.UUID
import unnamed.Task

@Keep
sealed class DownloadTask @JvmOverloads constructor(
    open val tag: String = UUID.randomUUID().toString(),
    open val downloadTo: File,
) : Task {

    open val basicTask: DownloadTask get() = this
}
