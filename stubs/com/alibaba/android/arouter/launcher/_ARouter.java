// Stand-in for ARouter's _ARouter: its state (set by the app's inlined init) and navigation.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.alibaba.android.arouter.utils.TextUtils;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class _ARouter {
    public static ILogger logger = new DefaultLogger();
    public static volatile boolean hasInit = false;
    public static Context context;
    public static Handler handler;
    public static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    public static InterceptorService interceptorService;
    private static volatile _ARouter instance;

    private _ARouter() {
    }

    public static _ARouter getInstance() {
        if (!hasInit) {
            throw new IllegalStateException("ARouterCore::Init::Invoke init(context) first!");
        }
        if (instance == null) {
            synchronized (_ARouter.class) {
                if (instance == null) {
                    instance = new _ARouter();
                }
            }
        }
        return instance;
    }

    /** The default group of a path: its first segment ("/flutter/home" gives "flutter"). */
    public static String extractGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            throw new HandlerException("ARouter::Extract the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        try {
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new HandlerException("ARouter::Extract the default group failed! There's nothing between 2 '/'!");
            }
            return defaultGroup;
        } catch (Exception e) {
            logger.warning("ARouter::", "Failed to extract default group! " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    <T> T navigation(Class<? extends T> service) {
        Postcard postcard = LogisticsCenter.buildProvider(service);
        if (postcard == null) {
            return null;
        }
        // A NoRouteFoundException from completion propagates from here, where ARouter catches it,
        // logs a warning and returns null.
        LogisticsCenter.completion(postcard);
        return (T) postcard.getProvider();
    }

    Object navigation(final Context context, final Postcard postcard, final int requestCode) {
        try {
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException ex) {
            logger.warning("ARouter::", ex.getMessage());
            return null;
        }
        if (postcard.isGreenChannel()) {
            return _navigation(context, postcard, requestCode);
        }
        interceptorService.doInterceptions(postcard, new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                _navigation(context, postcard, requestCode);
            }

            @Override
            public void onInterrupt(Throwable exception) {
                logger.info("ARouter::", "Navigation failed, termination by interceptor : " + exception.getMessage());
            }
        });
        return null;
    }

    private Object _navigation(Context context, final Postcard postcard, final int requestCode) {
        final Context currentContext = context == null ? _ARouter.context : context;
        switch (postcard.getType()) {
            case ACTIVITY:
                final Intent intent = new Intent(currentContext, postcard.getDestination());
                intent.putExtras(postcard.getExtras());
                if (!(currentContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Always posted, even on the main thread, where ARouter starts the activity at
                // once.
                handler.post(() -> {
                    if (requestCode >= 0 && currentContext instanceof Activity) {
                        ((Activity) currentContext).startActivityForResult(intent, requestCode);
                    } else {
                        // A non-negative requestCode with a non-Activity context still starts the
                        // activity here, where ARouter only logs a warning.
                        currentContext.startActivity(intent);
                    }
                });
                return null;
            case PROVIDER:
                return postcard.getProvider();
            // FRAGMENT lands here and gives null, where ARouter creates the fragment and sets the
            // postcard's extras as its arguments.
            default:
                return null;
        }
    }
}
