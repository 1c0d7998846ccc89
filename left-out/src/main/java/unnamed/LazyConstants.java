/*
 * Holds one Kotlin Lazy whose value DefaultValueFactory.INSTANCE creates on first access and then
 * reuses.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class LazyConstants {

    public static final Lazy lazyValue = LazyKt.lazy(DefaultValueFactory.INSTANCE);
}
