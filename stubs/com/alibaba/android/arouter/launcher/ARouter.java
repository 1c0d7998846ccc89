// Stand-in for ARouter's ARouter: the entry point (init itself is inlined in the app's ARouterInitAction).
package com.alibaba.android.arouter.launcher;

import android.content.Context;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;

public final class ARouter {
    public static volatile boolean hasInit = false;
    public static ILogger logger;
    private static volatile ARouter instance;

    private ARouter() {
    }

    public static ARouter getInstance() {
        if (!hasInit) {
            // ARouter throws its InitException here, not IllegalStateException.
            throw new IllegalStateException("ARouter::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (ARouter.class) {
                if (instance == null) {
                    instance = new ARouter();
                }
            }
        }
        return instance;
    }

    /** The provider that implements service, or null. */
    public static <T> T findService(Class<? extends T> service) {
        return _ARouter.getInstance().navigation(service);
    }

    public Object navigation(Context context, Postcard postcard, int requestCode, Object callback) {
        // Ignores callback, which ARouter passes on to report how the navigation went.
        return _ARouter.getInstance().navigation(context, postcard, requestCode);
    }
}
