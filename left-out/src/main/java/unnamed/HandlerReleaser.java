/*
 * Session reference whose release() hands an IndexedTask with code 5 to the owning manager's
 * playback handler. HandlerUtil.postOrRun either posts the task or runs it directly. The released
 * and pending fields are not touched here.
 */
package unnamed;

import android.os.Handler;

import java.util.Objects;

public final class HandlerReleaser implements SessionReference {

    public final SessionManager host;

    public final EventDispatcher callback;

    public boolean released;

    public Session pending;

    public HandlerReleaser(SessionManager host, EventDispatcher callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void release() {
        Handler handler = this.host.playbackHandler;
        // Release needs a playback handler; if the manager has none, this throws
        // NullPointerException.
        Objects.requireNonNull(handler);
        HandlerUtil.postOrRun(handler, new IndexedTask(this, 5));
    }
}
