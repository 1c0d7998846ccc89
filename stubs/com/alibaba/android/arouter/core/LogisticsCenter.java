// Stand-in for ARouter's LogisticsCenter: loads the route table (the interceptor indexes that the annotation
// processor writes into com.alibaba.android.arouter.routes, found on the class path) and completes postcards.
package com.alibaba.android.arouter.core;

import android.content.Context;
import com.alibaba.android.arouter.exception.HandlerException;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class LogisticsCenter {
    private static final String ROUTE_ROOT_PACKAGE = "com.alibaba.android.arouter.routes";
    private static Context mContext;
    static ThreadPoolExecutor executor;

    public static synchronized void init(Context context, ThreadPoolExecutor tpe) {
        mContext = context;
        executor = tpe;
        Warehouse.clear();
        Warehouse.routes.put("/arouter/service/interceptor", RouteMeta.build(RouteType.PROVIDER, InterceptorServiceImpl.class,
                "/arouter/service/interceptor", "arouter", -1, Integer.MIN_VALUE));
        try {
            for (String className : routeClassNames()) {
                // Only interceptor indexes are loaded here; ARouter also loads the root group and
                // provider indexes.
                if (className.startsWith(ROUTE_ROOT_PACKAGE + ".ARouter$$Interceptors$$")) {
                    ((IInterceptorGroup) Class.forName(className).getConstructor().newInstance()).loadInto(Warehouse.interceptorsIndex);
                }
            }
        } catch (Exception e) {
            throw new HandlerException("ARouter::ARouter init logistics center exception! [" + e.getMessage() + "]");
        }
    }

    private static List<String> routeClassNames() throws Exception {
        List<String> names = new ArrayList<>();
        String dir = ROUTE_ROOT_PACKAGE.replace('.', '/');
        Enumeration<URL> urls = LogisticsCenter.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (url.getProtocol().equals("file")) {
                String[] files = new File(url.toURI()).list();
                for (String file : files == null ? new String[0] : files) {
                    if (file.endsWith(".class")) {
                        names.add(ROUTE_ROOT_PACKAGE + "." + file.substring(0, file.length() - 6));
                    }
                }
            } else if (url.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(dir + "/") && name.endsWith(".class") && name.indexOf('/', dir.length() + 1) < 0) {
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }

    /** Puts a group's routes into the route table. */
    public static synchronized void addRouteGroup(String groupName, IRouteGroup group) {
        if (group != null) {
            group.loadInto(Warehouse.routes);
        }
    }

    public static synchronized void completion(Postcard postcard) {
        RouteMeta routeMeta = Warehouse.routes.get(postcard.getPath());
        // A missing route throws at once here; ARouter first loads the postcard's group from its
        // group index and retries.
        if (routeMeta == null) {
            throw new NoRouteFoundException("ARouter::There is no route match the path [" + postcard.getPath() + "], in group [" + postcard.getGroup() + "]");
        }
        postcard.setDestination(routeMeta.getDestination());
        postcard.setType(routeMeta.getType());
        // Only providers get the green channel here; ARouter also gives it to fragment routes.
        if (routeMeta.getType() == RouteType.PROVIDER) {
            Class<?> providerClass = routeMeta.getDestination();
            IProvider provider = Warehouse.providers.get(providerClass);
            if (provider == null) {
                try {
                    provider = (IProvider) providerClass.getConstructor().newInstance();
                    provider.init(mContext);
                    Warehouse.providers.put(providerClass, provider);
                } catch (Exception e) {
                    throw new HandlerException("Init provider failed! " + e.getMessage());
                }
            }
            postcard.setProvider(provider);
            postcard.greenChannel();
        }
    }

    /** The provider route whose class implements service, or null. */
    public static Postcard buildProvider(Class<?> service) {
        // ARouter looks the name up in its provider index; here the first provider route found
        // whose class implements service is returned.
        for (RouteMeta meta : Warehouse.routes.values()) {
            if (meta.getType() == RouteType.PROVIDER && service.isAssignableFrom(meta.getDestination())) {
                return new Postcard(meta.getPath(), meta.getGroup());
            }
        }
        return null;
    }
}
