package unnamed

import com.rennovel.foundation.log.Log

/** A sink of the log facade (see LogConfig.sinks); LogbackFileLogger is one. */
interface LogWriter {
    fun info(tag: Log.Tag, msg: String): Int
    fun error(tag: Log.Tag, msg: String): Int
    fun warn(tag: Log.Tag, msg: String): Int
    fun debug(tag: Log.Tag, msg: String): Int
    fun trace(tag: Log.Tag, msg: String): Int
}
