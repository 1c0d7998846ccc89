package unnamed

import org.koin.core.logger.Level

abstract class Logger2(val level: Level) {

    fun debug(msg: String) {
        log(Level.DEBUG, msg)
    }

    abstract fun write(lvl: Level, msg: String)

    fun isEnabled(lvl: Level): Boolean {
        // Enabled when lvl is at or above the configured level, by Level order.
        return level <= lvl
    }

    fun log(lvl: Level, msg: String) {
        if (isEnabled(lvl)) write(lvl, msg)

    }


}
