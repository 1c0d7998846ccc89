// Stand-in for the AWS Mobile SDK's TransferUtility: uploads a file with an HTTP PUT to <endpoint>/<bucket>/<key> on a
// background thread, reporting progress and state to the transfer's listener on the main thread; cancel stops it.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Fewer states than the SDK's TransferState, which also has PAUSED, WAITING_FOR_NETWORK and
 * others.
 */
enum class TransferState { WAITING, IN_PROGRESS, COMPLETED, CANCELED, FAILED }

interface TransferListener {
    fun onStateChanged(id: Int, state: TransferState)

    fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long)

    fun onError(id: Int, ex: Exception)
}

class TransferObserver internal constructor(val id: Int, val bucket: String, val key: String, val absoluteFilePath: String) {
    @Volatile
    var state = TransferState.WAITING
        internal set

    @Volatile
    var bytesTransferred = 0L
        internal set

    val bytesTotal: Long get() = File(absoluteFilePath).length()

    @Volatile
    internal var listener: TransferListener? = null

    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
    }
}

class TransferUtility private constructor(private val s3: AmazonS3Client) {
    private val main = Handler(Looper.getMainLooper())

    fun upload(bucket: String, key: String, file: File): TransferObserver {
        val observer = TransferObserver(nextId.incrementAndGet(), bucket, key, file.absolutePath)
        transfers[observer.id] = observer
        worker.execute { run(observer, file) }
        return observer
    }

    fun cancel(id: Int): Boolean {
        val observer = transfers[id] ?: return false
        if (observer.state == TransferState.COMPLETED || observer.state == TransferState.FAILED) return false
        report(observer, TransferState.CANCELED)
        return true
    }

    private fun run(observer: TransferObserver, file: File) {
        if (observer.state == TransferState.CANCELED) return
        report(observer, TransferState.IN_PROGRESS)
        try {
            // An unsigned PUT to the endpoint, where the SDK signs each S3 request with the
            // credentials; here they add only the session token header.
            val connection = URL("${s3.endpoint}/${observer.bucket}/${observer.key}").openConnection() as HttpURLConnection
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(file.length())
            (s3.credentials as? BasicSessionCredentials)?.sessionToken?.let { connection.setRequestProperty("x-amz-security-token", it) }
            file.inputStream().use { input ->
                connection.outputStream.use { out ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        if (observer.state == TransferState.CANCELED) return
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        observer.bytesTransferred += read
                        val sent = observer.bytesTransferred
                        main.post { observer.listener?.onProgressChanged(observer.id, sent, file.length()) }
                    }
                }
            }
            val code = connection.responseCode
            connection.disconnect()
            if (code / 100 != 2) throw IOException("Upload failed with HTTP $code")
            report(observer, TransferState.COMPLETED)
        } catch (e: Exception) {
            if (observer.state == TransferState.CANCELED) return
            observer.state = TransferState.FAILED
            main.post {
                observer.listener?.onError(observer.id, e)
                observer.listener?.onStateChanged(observer.id, TransferState.FAILED)
            }
        }
    }

    private fun report(observer: TransferObserver, state: TransferState) {
        observer.state = state
        main.post { observer.listener?.onStateChanged(observer.id, state) }
    }

    class Builder {
        private var s3: AmazonS3Client? = null
        /**
         * The context is ignored, where the SDK's builder needs one and fails to build without it.
         */
        fun context(context: Context) = this
        fun s3Client(s3: AmazonS3Client) = apply { this.s3 = s3 }
        /**
         * Without a client this throws NullPointerException, where the SDK's build throws
         * IllegalArgumentException.
         */
        fun build() = TransferUtility(s3!!)
    }

    companion object {
        private val nextId = AtomicInteger()
        /**
         * Held only in memory for this process, where the SDK keeps transfers in a database.
         */
        private val transfers = ConcurrentHashMap<Int, TransferObserver>()
        private val worker = Executors.newCachedThreadPool()

        @JvmStatic
        fun builder() = Builder()
    }
}
