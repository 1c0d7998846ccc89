package com.rennovel.base.util.log

import android.content.Context
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import org.slf4j.LoggerFactory
import java.io.File

/** Loads assets/logback.xml with LOG_DIR set to the app's log folder, as logback does on Android. */
object LogbackConfig {
    fun configure(context: Context, logDir: File) {
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        loggerContext.reset()
        loggerContext.putProperty("LOG_DIR", logDir.absolutePath)
        context.assets.open("logback.xml").use { input ->
            JoranConfigurator().apply { setContext(loggerContext) }.doConfigure(input)
        }
    }
}
