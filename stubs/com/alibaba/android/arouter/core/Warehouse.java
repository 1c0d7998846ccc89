// Stand-in for ARouter's Warehouse: the route table, providers and interceptors.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Warehouse {
    static final Map<String, RouteMeta> routes = new HashMap<>();
    static final Map<Class<?>, IProvider> providers = new HashMap<>();
    /**
     * A plain TreeMap, so a second interceptor at a taken priority silently replaces the first,
     * where ARouter's own map throws.
     */
    static final Map<Integer, Class<? extends IInterceptor>> interceptorsIndex = new TreeMap<>();
    static final List<IInterceptor> interceptors = new ArrayList<>();

    static void clear() {
        routes.clear();
        providers.clear();
        interceptorsIndex.clear();
        interceptors.clear();
    }
}
