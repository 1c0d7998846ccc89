/*
 * Gives ARouter's classes the names that other code in this package uses, so code written against
 * those names compiles against ARouter.
 */
package unnamed

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.HandlerException
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.launcher._ARouter
import com.alibaba.android.arouter.utils.TextUtils

// The names that ARouter's inlined code uses for ARouter's own classes.
typealias RouterLauncher = ARouter
/**
 * A class may have several aliases: ARouter, _ARouter and LogisticsCenter are each named twice.
 */
typealias ARouterCore = ARouter
typealias RouterCore = _ARouter
typealias ARouterConfig = _ARouter
typealias RouteTableLoader = LogisticsCenter
typealias TextSelection = LogisticsCenter
typealias TextChecks = TextUtils
typealias RouterException = HandlerException
