/*
 * Declares the callbacks a stream reports to: headers, data, failure, end, finish and close. Each
 * receives the stream index, its state and a header block. Data, failure, end and finish also get
 * payload info, and failure adds the IOException and a cancel flag.
 */
package unnamed;

import java.io.IOException;

public interface StreamListener {
    void onHeaders(int index, StreamState streamState, HeaderBlock headerBlock);

    void onData(int index, StreamState streamState, PayloadInfo payloadInfo, HeaderBlock headerBlock);

    void onFailure(int index, StreamState streamState, PayloadInfo payloadInfo, HeaderBlock headerBlock, IOException exception, boolean wasCanceled);

    void onEnd(int index, StreamState streamState, PayloadInfo payloadInfo, HeaderBlock headerBlock);

    void onFinish(int index, StreamState streamState, PayloadInfo payloadInfo, HeaderBlock headerBlock);

    void onClose(int index, StreamState streamState, HeaderBlock headerBlock);
}
