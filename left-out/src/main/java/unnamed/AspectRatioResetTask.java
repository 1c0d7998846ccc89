/*
 * Runnable tied to one aspect-ratio layout: running it clears the pending flag, reads the layout
 * class's static i field, and throws NullPointerException if the stored layout is null.
 */
package unnamed;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.Objects;

public final class AspectRatioResetTask implements Runnable {

    public final AspectRatioFrameLayout layout;
    /**
     * Set elsewhere; run() resets it to false, so a true value means the task has not yet run
     * since it was last marked.
     */
    public boolean pending;

    public AspectRatioResetTask(AspectRatioFrameLayout aspectRatioFrameLayout) {
        this.layout = aspectRatioFrameLayout;
    }

    @Override
    public final void run() {
        this.pending = false;
        int mode = AspectRatioFrameLayout.i;
        Objects.requireNonNull(this.layout);
    }
}
