/*
 * FontLoadCallback wrapper that, on success, first applies the retrieved typeface to the given
 * TextPaint through the TextStyleSpec and then calls the wrapped callback. Failures are passed on
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class FontCallbackWrapper extends FontLoadCallback {
    public final Context context;
    public final FontLoadCallback delegate;
    public final TextStyleSpec listener;
    public final TextPaint paint;

    public FontCallbackWrapper(TextStyleSpec textStyle, Context context, TextPaint textPaint, FontLoadCallback callback) {
        this.listener = textStyle;
        this.context = context;
        this.paint = textPaint;
        this.delegate = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        this.delegate.onFontRetrievalFailed(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        // The font is applied before delegating, so the paint already uses the new typeface when
        // the delegate's onFontRetrieved runs.
        this.listener.applyFont(this.context, this.paint, typeface);
        this.delegate.onFontRetrieved(typeface, z);
    }
}
