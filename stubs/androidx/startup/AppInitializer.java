// Stand-in for androidx.startup's AppInitializer: runs each Initializer once, its dependencies first.
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    private static final Object sLock = new Object();
    private static AppInitializer sInstance;

    final Map<Class<?>, Object> mInitialized = new HashMap<>();
    final Context mContext;

    AppInitializer(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One per application (a process has one; a new application, as in a new test, gets a new one). */
    public static AppInitializer getInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
                sInstance = new AppInitializer(context);
            }
            return sInstance;
        }
    }

    public <T> T initializeComponent(Class<? extends Initializer<T>> component) {
        return doInitialize(component, new HashSet<>());
    }

    /** Runs the initializers named in the provider's meta-data. */
    @SuppressWarnings("unchecked")
    void discoverAndInitialize(Class<?> provider) {
        try {
            Bundle metadata = mContext.getPackageManager()
                    .getProviderInfo(new ComponentName(mContext, provider), PackageManager.GET_META_DATA).metaData;
            if (metadata == null) {
                return;
            }
            for (String key : metadata.keySet()) {
                if ("androidx.startup".equals(metadata.getString(key, null))) {
                    Class<?> component = Class.forName(key);
                    if (Initializer.class.isAssignableFrom(component)) {
                        doInitialize((Class<? extends Initializer<?>>) component, new HashSet<>());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T> T doInitialize(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        synchronized (sLock) {
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            if (mInitialized.containsKey(component)) {
                return (T) mInitialized.get(component);
            }
            initializing.add(component);
            try {
                Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
                List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                // A null list counts as no dependencies here; androidx.startup calls isEmpty on
                // it, so null fails there.
                if (dependencies != null) {
                    for (Class<? extends Initializer<?>> dependency : dependencies) {
                        if (!mInitialized.containsKey(dependency)) {
                            doInitialize(dependency, initializing);
                        }
                    }
                }
                Object result = initializer.create(mContext);
                initializing.remove(component);
                mInitialized.put(component, result);
                return (T) result;
            } catch (ReflectiveOperationException e) {
                throw new StartupException(e);
            }
        }
    }
}
