// Stand-in for ARouter's ILogger.
package com.alibaba.android.arouter.facade.template;

public interface ILogger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warning(String tag, String message);

    void error(String tag, String message);

    void error(String tag, String message, Throwable e);
}
