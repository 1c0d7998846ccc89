/*
 * Static singletons: one ObjectPool and one BoundedCache constructed with 4.
 */
package unnamed;

public abstract class SharedDefaults {
    public static final ObjectPool defaultPool = new ObjectPool();
    public static final BoundedCache defaultCache = new BoundedCache(4);
}
