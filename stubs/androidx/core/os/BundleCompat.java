// Stand-in for androidx.core's BundleCompat.
package androidx.core.os;

import android.os.Build;
import android.os.Bundle;
import java.io.Serializable;

public final class BundleCompat {
    @SuppressWarnings({"deprecation", "unchecked"})
    public static <T extends Serializable> T getSerializable(Bundle in, String key, Class<T> clazz) {
        if (Build.VERSION.SDK_INT >= 34) {
            return in.getSerializable(key, clazz);
        }
        Serializable value = in.getSerializable(key);
        return clazz.isInstance(value) ? (T) value : null;
    }
}
