/*
 * Sets the allowed capture policy on an AudioAttributes builder, passing the integer through
 * unchanged.
 */
package unnamed;

import android.media.AudioAttributes;

public abstract class AudioCapturePolicyHelper {
    public static void setCapturePolicy(AudioAttributes.Builder builder, int i) {
        builder.setAllowedCapturePolicy(i);
    }
}
