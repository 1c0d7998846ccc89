package unnamed

import android.media.MediaFormat

/**
 * The AAC encoder of an export's sound: PCM chunks go into an [AacEncoder], whose samples go
 * to the callback (the export's muxer track).
 */
class AacEncoderInput : AudioEncoder {

    @JvmField
    var delegate: Any? = null

    constructor(inputFormat: MediaFormat, callback: Callback2) {
        delegate = AacEncoder(inputFormat, callback)
    }

    override fun skipInputBuffer(index: Int) {
        (delegate as AacEncoder).startInput(index)
    }

    override fun dequeueInputBuffer(): InputChunk {
        return (delegate as AacEncoder).getInputBuffer()
    }

    override fun queueInputBuffer(
        timestampUs: Long,
        length: Int,
        index: Int
    ): QueueResult {
        return (delegate as AacEncoder).feedData(length, index, timestampUs, 0)
    }

    override fun start() {
        (delegate as AacEncoder).prepare()
    }

    override fun stop() {
        (delegate as AacEncoder).release()
    }
}
