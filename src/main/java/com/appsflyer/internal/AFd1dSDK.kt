/*
 * Keeps only a throwable's stack frames from com.appsflyer classes, in their original order.
 */
@file:JvmName("AFd1dSDK")

package com.appsflyer.internal

fun values(th: Throwable): List<StackTraceElement> {
    return th.stackTrace
        .mapNotNull {
            if (!it.className.startsWith("com.appsflyer"))
                null
            else
                it
        }
}
