/*
 * Mutable holder that starts unlocked and unset, with pendingValue set to
 * AudioEngineProvider.EMPTY, state 0 and the lock ValueLocks.DEFAULT.
 */
package unnamed;

public final class DeferredValue {

    public boolean isLocked;

    public boolean isSet;

    public Object pendingValue;

    public int state;

    public Object value;

    public final ValueLock lock;

    public DeferredValue() {
        this.pendingValue = AudioEngineProvider.EMPTY;
        this.state = 0;
        this.lock = ValueLocks.DEFAULT;
    }
}
