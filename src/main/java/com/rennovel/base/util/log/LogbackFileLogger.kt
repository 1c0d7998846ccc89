/*
 * Sends app logging through SLF4J into files under the app's logs folder and uploads those files
 * on demand. Constructing an instance fills the shared companion folders and configures Logback,
 * so archiveLog, which reads the lateinit archiveDir, only works after an instance exists.
 * uploadLogs gathers archived logs, a copy of the live log and native-layer files, then enqueues
 * one upload per file. An atomic counter tracks uploads whose callback has not yet run, and while
 * it is above zero a new round is refused.
 */
package com.rennovel.base.util.log

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import unnamed.CacheRequest
import unnamed.CacheRequestType
import unnamed.CacheTaskRunner
import unnamed.DateTimeUtils
import unnamed.DeviceFileUtils
import unnamed.FileUtils
import unnamed.IntelligenceAnalytics
import unnamed.LogWriter
import unnamed.PlatformInfo
import unnamed.ServiceLocator

open class LogbackFileLogger (context: Context) : LogWriter {
    companion object {
        /**
         * Shared by all instances and set in init, so reading either one before any instance is
         * built throws.
         */
        lateinit var logDir: File
        lateinit var archiveDir: File

        @Keep
        @JvmStatic
        fun archiveLog(logFile: File) {
            // write the logs in the new file and delete the old one
            val dateFormat = SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.US)
            val dateString = dateFormat.format(DateTimeUtils.timeProvider.now())
            // The timestamp is prepended straight onto the original name, with no separator.
            val archiveFile = File(archiveDir, dateString + logFile.name)
            // A rename is tried first; if it returns false the content is copied instead, and the
            // original is deleted afterwards in either case.
            if (!logFile.renameTo(archiveFile)) {
                try {
                    FileUtils.copy(logFile, archiveFile)
                }
                catch (e: IOException) {
                }
            }
            logFile.delete()
        }
    }

    /**
     * mkdirs also creates logDir, so both folders exist before Logback is pointed at logDir.
     */
    init {
        logDir = File(context.filesDir, "logs")
        archiveDir = File(logDir, "archive")
        if (!archiveDir.exists()) {
            archiveDir.mkdirs()
        }
        LogbackConfig.configure(context, logDir)
    }

    /**
     * Each level looks up the SLF4J logger named by the tag's string and always returns 0.
     */
    final override fun info(tag : com.rennovel.foundation.log.Log.Tag, msg: String): Int {
        org.slf4j.LoggerFactory.getLogger(tag.string).info(msg)
        return 0
    }

    final override fun error(tag: com.rennovel.foundation.log.Log.Tag, msg: String): Int {
        org.slf4j.LoggerFactory.getLogger(tag.string).error(msg)
        return 0
    }

    final override fun warn(tag: com.rennovel.foundation.log.Log.Tag, msg: String): Int {
        org.slf4j.LoggerFactory.getLogger(tag.string).warn(msg)
        return 0
    }

    final override fun debug(tag: com.rennovel.foundation.log.Log.Tag, msg: String): Int {
        org.slf4j.LoggerFactory.getLogger(tag.string).debug(msg)
        return 0
    }

    final override fun trace(tag: com.rennovel.foundation.log.Log.Tag, msg: String): Int {
        org.slf4j.LoggerFactory.getLogger(tag.string).trace(msg)
        return 0
    }

    /**
     * Number of enqueued uploads whose onFinished callback has not run yet.
     */
    private val uploadCount = AtomicInteger()

    fun uploadLogs() {
        val count = uploadCount.get()
        // Any pending upload cancels the whole call, since files are only deleted when their
        // upload finishes and would otherwise be queued a second time.
        if (count > 0) {
            Log.w("LogbackFileLogger", "Active uploading still in process. Remaining ${count}")
            return
        }

        val logFiles = mutableListOf<File>()

        // listFiles returns null when the folder is missing or unreadable, in which case no
        // archives are added.
        val archiveFiles = archiveDir.listFiles()
        archiveFiles?.let {
            if (it.isNotEmpty()) {
                logFiles.addAll(it)
            }
        }

        val activeLogFile = File(logDir , "log-latest.txt")
        // The live log is uploaded through a copy, because uploaded files are deleted afterwards
        // while the live file must stay for Logback.
        if (activeLogFile.length() > 0) {
            val copiedFile = File(logDir, "log-latest_copy.txt")
            try {
                // A copy left from an earlier round is uploaded as it is rather than overwritten.
                if (copiedFile.exists()) {
                    Log.w("LogbackFileLogger", "The copied file already exist!")
                }
                else {
                    FileUtils.copy(activeLogFile, copiedFile)
                }
                logFiles.add(copiedFile)
            }
            catch (e: IOException) {
                Log.w("LogbackFileLogger", "Failed to copy active log. ${e.message}")
            }
        }
        else {
            Log.w("LogbackFileLogger", "Active log is empty!")
        }

        // files created by native layer
        File(logDir, "").listFiles(FileFilter { it.isFile && it.length() > 0 && !it.name.startsWith("log-latest") })?.run {
            // The device's local date in yyyy-MM-dd form is matched against native file names to
            // find today's file.
            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
            forEach {
                if (it.length() > 0) {
                    if (it.name.contains(currentDate)) {
                        // today's file may still be written to, so a copy is uploaded
                        val copiedFile = File(logDir, it.name + "_copy")
                        try {
                            FileUtils.copy(it, copiedFile)
                            Log.d("LogbackFileLogger", "add task to upload native log file ${it.absolutePath} copied file ${copiedFile.absolutePath}")
                            logFiles.add(copiedFile)
                        }
                        catch (e: IOException) {
                            Log.w("LogbackFileLogger", "Failed to copy native log. ${e.message}")
                        }
                    }
                    else {
                        // Files from earlier days are uploaded directly and therefore deleted
                        // after upload.
                        logFiles.add(it)
                    }
                }
            }
        }

        logFiles.forEach { logFile ->
            Log.d("LogbackFileLogger","Uploading log file: ${logFile.absolutePath}")
            // Missing, directory or empty entries are skipped without touching the counter.
            if (logFile.exists() && !logFile.isDirectory && logFile.length() != 0L) {
                // Incremented before enqueueing, so a concurrent call already sees this upload as
                // pending.
                Log.d("LogbackFileLogger", "Uploading count: " + uploadCount.incrementAndGet())

                val dir = buildString {
                    // dir : client_uploaded_logs/{appName}/{platform}/{userId}/{deviceId}/{fileName}
                    val appName = ServiceLocator.app.rawValue
                    append("client_uploaded_logs/")
                        .append(appName)
                        .append('/')
                        .append(PlatformInfo.platform)
                        .append('/')
                        .append(IntelligenceAnalytics.userId)
                        .append('/')
                        .append(DeviceFileUtils.deviceId)
                        .append('/')
                }
                // The key is the folder path plus the file name, and onFinished lowers the counter
                // and deletes the uploaded file or copy.
                val cacheRequest = CacheRequest(
                    tag = "usvtr-client-logs",
                    cacheProviderKey = dir + logFile.name,
                    bytes = logFile,
                    type = CacheRequestType.Upload,
                    onFinished = {
                        uploadCount.decrementAndGet()
                        logFile.delete()
                    }
                )

                CacheTaskRunner.enqueueForegroundTask(cacheRequest)
            }
        }
    }
}
