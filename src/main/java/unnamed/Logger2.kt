package unnamed

import org.koin.core.logger.Level as LogLevel

abstract class Logger2(val level: LogLevel) {

    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    abstract fun write(lvl: LogLevel, msg: String)

    fun isEnabled(lvl: LogLevel): Boolean {
        // Enabled when lvl is at or above the configured level, by LogLevel order.
        return level <= lvl
    }

    fun log(lvl: LogLevel, msg: String) {
        if (isEnabled(lvl)) write(lvl, msg)

    }


}
