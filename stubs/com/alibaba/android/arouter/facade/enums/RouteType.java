// Stand-in for ARouter's RouteType.
package com.alibaba.android.arouter.facade.enums;

public enum RouteType {
    ACTIVITY,
    SERVICE,
    PROVIDER,
    FRAGMENT,
    UNKNOWN
}
