/*
 * Starts S3 uploads for Dart and reports each one back by the caller's upload id. Each upload gets
 * its own client, built from the session credentials passed in, and its own transfer utility. The
 * map ties the upload id to that utility and its transfer id so that cancel can reach the
 * transfer. The listener sends progress and state changes to flutterApi; while flutterApi is null,
 * nothing is reported.
 */
package unnamed

import android.content.Context
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Uploads files to S3 with the AWS transfer utility and reports each upload's progress and state to Dart. */
class AwsServiceHostImpl(private val context: Context) : AwsServiceHostApi {
    var flutterApi: AWSServiceFlutterApi? = null
    /**
     * Keyed by uploadId; a second upload under the same id replaces the entry, so cancel reaches
     * only the newer transfer.
     */
    private val uploads = ConcurrentHashMap<String, Pair<TransferUtility, Int>>()

    override fun uploadFile(
        uploadId: String,
        filePath: String,
        bucket: String,
        objectKey: String,
        accessKeyId: String,
        secretAccessKey: String,
        sessionToken: String?,
    ) {
        val client = AmazonS3Client(BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken))
        val transferUtility = TransferUtility.builder().context(context.applicationContext).s3Client(client).build()
        val observer = transferUtility.upload(bucket, objectKey, File(filePath))
        uploads[uploadId] = transferUtility to observer.id
        observer.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // FAILED is skipped here because onError reports it together with the exception's
                // message.
                if (state != TransferState.FAILED) flutterApi?.onStateChanged(uploadId, state.name, null) {}
                // Finished or cancelled entries leave the map, so a later cancel of that id
                // returns false.
                if (state == TransferState.COMPLETED || state == TransferState.CANCELED) uploads.remove(uploadId)
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                flutterApi?.onProgress(uploadId, bytesCurrent, bytesTotal) {}
            }

            override fun onError(id: Int, ex: Exception) {
                uploads.remove(uploadId)
                flutterApi?.onStateChanged(uploadId, TransferState.FAILED.name, ex.message) {}
            }
        })
    }

    override fun cancel(uploadId: String): Boolean {
        // An unknown or finished id returns false without touching any transfer.
        val (transferUtility, id) = uploads[uploadId] ?: return false
        return transferUtility.cancel(id)
    }
}
