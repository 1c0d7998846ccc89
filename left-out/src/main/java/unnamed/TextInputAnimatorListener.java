/*
 * On each frame of a float ValueAnimator, passes the animated value to the layout's t1 by calling
 * k; an animator producing non-Float values throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final TextInputLayout layout;

    public TextInputAnimatorListener(TextInputLayout textInputLayout) {
        this.layout = textInputLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.layout.t1.k(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
