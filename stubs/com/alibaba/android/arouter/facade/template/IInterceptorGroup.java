// Stand-in for ARouter's IInterceptorGroup: an app module's interceptors by priority (the annotation
// processor's output).
package com.alibaba.android.arouter.facade.template;

import java.util.Map;

public interface IInterceptorGroup {
    void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptor);
}
