// Stand-in for androidx.lifecycle.Observer (lifecycle-livedata-core, an Android-only library).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
