// Stand-in for androidx.lifecycle.LiveData: a value held on the main thread; observers with an owner hear it while the owner is at least
// STARTED and are removed when it is destroyed, observeForever ones always; postValue hands the value to the main looper.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
    private final Map<Observer<? super T>, Integer> seen = new LinkedHashMap<>();
    private final Map<Observer<? super T>, LifecycleEventObserver> watchers = new LinkedHashMap<>();
    private Object value = NOT_SET;
    private int version = 0;

    public LiveData(T value) {
        this.value = value;
        version = 1;
    }

    public LiveData() {
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // An observer that is already added is skipped here, while the library throws when its
        // owner differs.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return;
        observers.put(observer, owner);
        seen.put(observer, 0);
        LifecycleEventObserver watcher = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) removeObserver(observer);
            else dispatch(observer);
        };
        watchers.put(observer, watcher);
        owner.getLifecycle().addObserver(watcher);
    }

    public void observeForever(Observer<? super T> observer) {
        if (observers.containsKey(observer)) return;
        observers.put(observer, null);
        seen.put(observer, 0);
        dispatch(observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        LifecycleOwner owner = observers.remove(observer);
        seen.remove(observer);
        LifecycleEventObserver watcher = watchers.remove(observer);
        if (owner != null && watcher != null) owner.getLifecycle().removeObserver(watcher);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return value == NOT_SET ? null : (T) value;
    }

    /**
     * There is no main-thread check here, unlike the library, which throws off the main thread.
     */
    protected void setValue(T value) {
        this.value = value;
        version++;
        for (Observer<? super T> observer : observers.keySet().toArray(new Observer[0])) dispatch(observer);
    }

    protected void postValue(T value) {
        // Each value is posted here, while the library keeps one pending post and sets only the
        // latest value.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Observer<? super T> observer) {
        if (!observers.containsKey(observer) || value == NOT_SET || seen.get(observer) >= version) return;
        LifecycleOwner owner = observers.get(observer);
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        seen.put(observer, version);
        observer.onChanged((T) value);
    }
}
