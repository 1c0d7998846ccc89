package server

import java.nio.file.Files

/** One local server per test process: the app's services keep the URL they were first built with, as in a real process. */
object SharedServer {
    val server: LocalServer by lazy {
        LocalServer(Files.createTempDirectory("server").toFile()).also {
            System.setProperty("com.rennovel.server", it.url)
            System.setProperty("com.rennovel.ipinfo", it.url + "ipinfo")
        }
    }
}
