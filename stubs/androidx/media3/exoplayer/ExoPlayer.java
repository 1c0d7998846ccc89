// Stand-in for media3's ExoPlayer (androidx.media3:media3-exoplayer): the player interface and its builder.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource;

public interface ExoPlayer extends Player {
    void setMediaSource(MediaSource mediaSource);

    void addAnalyticsListener(AnalyticsListener listener);

    final class Builder {
        private final Context context;
        private final DefaultRenderersFactory renderersFactory;

        public Builder(Context context) {
            this(context, new DefaultRenderersFactory(context));
        }

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        /**
         * Each call builds a new player here; media3 throws on a second build() call.
         */
        public ExoPlayer build() {
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            return new ExoPlayerImpl(context, renderersFactory.audioSink$magpie(), looper);
        }
    }
}
