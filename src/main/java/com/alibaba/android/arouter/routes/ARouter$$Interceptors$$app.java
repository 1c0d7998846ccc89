// The app's ARouter interceptor index, as ARouter's annotation processor writes it from @Interceptor.
package com.alibaba.android.arouter.routes;

import ai.obretec.magpie.FlutterRouteInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(8, FlutterRouteInterceptor.class);
    }
}
