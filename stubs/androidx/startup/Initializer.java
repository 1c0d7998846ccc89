// Stand-in for androidx.startup's Initializer: one component set up at start, after its dependencies.
package androidx.startup;

import android.content.Context;
import java.util.List;

public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
