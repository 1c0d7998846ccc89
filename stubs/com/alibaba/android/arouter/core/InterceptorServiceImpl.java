// Stand-in for ARouter's interceptor service: creates the interceptors in priority order on the executor,
// then runs a postcard through them (here in the caller's thread).
package com.alibaba.android.arouter.core;

import android.content.Context;
import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import java.util.ArrayList;
import java.util.List;

public class InterceptorServiceImpl implements InterceptorService {
    private final Object initLock = new Object();
    private boolean interceptorHasInit;

    @Override
    public void init(final Context context) {
        LogisticsCenter.executor.execute(() -> {
            List<IInterceptor> created = new ArrayList<>();
            for (Class<? extends IInterceptor> interceptorClass : Warehouse.interceptorsIndex.values()) {
                try {
                    IInterceptor interceptor = interceptorClass.getConstructor().newInstance();
                    interceptor.init(context);
                    created.add(interceptor);
                } catch (Exception e) {
                    throw new HandlerException("ARouter::ARouter init interceptor error! name = [" + interceptorClass.getName() + "], reason = [" + e.getMessage() + "]");
                }
            }
            synchronized (initLock) {
                Warehouse.interceptors.addAll(created);
                interceptorHasInit = true;
                initLock.notifyAll();
            }
        });
    }

    @Override
    public void doInterceptions(Postcard postcard, InterceptorCallback callback) {
        if (Warehouse.interceptorsIndex.isEmpty()) {
            callback.onContinue(postcard);
            return;
        }
        synchronized (initLock) {
            long end = System.currentTimeMillis() + 10_000;
            while (!interceptorHasInit && System.currentTimeMillis() < end) {
                try {
                    initLock.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (!interceptorHasInit) {
                callback.onInterrupt(new HandlerException("Interceptors initialization takes too much time."));
                return;
            }
        }
        // No timeout bounds the chain here; ARouter interrupts when the postcard's timeout passes
        // before every interceptor has answered.
        execute(0, postcard, callback);
    }

    private void execute(final int index, final Postcard postcard, final InterceptorCallback callback) {
        if (index >= Warehouse.interceptors.size()) {
            callback.onContinue(postcard);
            return;
        }
        Warehouse.interceptors.get(index).process(postcard, new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                execute(index + 1, postcard, callback);
            }

            @Override
            public void onInterrupt(Throwable exception) {
                callback.onInterrupt(exception == null ? new HandlerException("No message.") : exception);
            }
        });
    }
}
