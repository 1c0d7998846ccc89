package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/** The log facade's settings: the lowest level written, one enabled bit per Log.Tag, the sinks. */
object LogConfig {
    @Volatile
    var level = 4

    @Volatile
    var enabledTags = -1L

    val sinks: MutableList<LogWriter> = CopyOnWriteArrayList()
}
