/*
 * Turns a feedback level into a haptic effect on the wrapped View: level 0 and
 * HapticConstants.MAX_LEVEL each map to one fixed constant, and any other level does nothing.
 */
package unnamed;

import android.view.View;

public final class HapticSliderListener implements HapticFeedbackPerformer {
    public final View view;

    public HapticSliderListener(View view) {
        this.view = view;
    }

    public final void performHaptic(int feedbackType) {
        boolean isDefault = feedbackType == 0;
        View view = this.view;
        if (isDefault) {
            view.performHapticFeedback(0);
        } else if (feedbackType == HapticConstants.MAX_LEVEL) {
            view.performHapticFeedback(9);
        }
    }
}
