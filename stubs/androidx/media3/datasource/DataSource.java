// Stand-in for media3's DataSource (androidx.media3:media3-datasource): a readable source of media bytes.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.annotation.Nullable;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);

    /** Opens the source at dataSpec; returns its length in bytes from there (C.LENGTH_UNSET when not known). */
    long open(DataSpec dataSpec);

    /** Reads up to length bytes into buffer at offset; C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length);

    @Nullable
    Uri getUri();

    void close();
}
