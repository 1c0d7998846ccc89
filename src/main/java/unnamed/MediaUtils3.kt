/*
 * Helper queries against the platform media APIs. One scans the device's encoders for the highest
 * H.264 bitrate. The other opens a media source and returns the format of its first video track.
 */
package unnamed

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.rennovel.foundation.log.Log

object MediaUtils3 {
    /**
     * Returns the largest upper bitrate bound among encoders that list "video/avc", or 0 if no
     * such encoder exists.
     */
    fun maxVideoBitrate(): Int {
        var mMediaCodecMaxBitrate = 0
        for (ci in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (ci.isEncoder) {
                for (type in ci.supportedTypes) {
                    if (type.equals("video/avc")) {
                        val cap = ci.getCapabilitiesForType("video/avc")
                        if (mMediaCodecMaxBitrate < cap.videoCapabilities.bitrateRange.upper) {
                            mMediaCodecMaxBitrate = cap.videoCapabilities.bitrateRange.upper
                        }
                        Log.info(
                            Log.Tag.Codec,
                            "codec :" + ci.name + " max bitrate:" + cap.videoCapabilities.bitrateRange.upper.toString()
                        )
                        // Each codec is checked for the type at most once, so the scan moves on to
                        // the next codec after its first match.
                        break
                    }
                }
            }
        }
        return mMediaCodecMaxBitrate
    }

    /**
     * Returns null if no track's MIME type starts with "video" or if opening the source throws.
     * The extractor is released on both the success path and the failure path.
     */
    fun findVideoTrackFormat(context: Context, uri: Uri): MediaFormat? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(context, uri, emptyMap())
            var videoTrackFormat: MediaFormat? = null
            for (i in 0 until extractor.trackCount) {
                val mimeType = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("video")) {
                    // Select the first video (and possibly only video) track.
                    videoTrackFormat = extractor.getTrackFormat(i)
                    break
                }
            }
            extractor.release()
            videoTrackFormat
        } catch (e: Exception) {
            extractor.release()
            null
        }
    }
}
