// Stand-in for the app's servers (upload store, BI, diagnostics, IP info): a small HTTP server on this machine.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** Keeps what it is sent under [root]; start it with `java ... server.LocalServerKt <port> <folder>`. */
class LocalServer(val root: File, port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    init {
        http.createContext("/upload/") { exchange -> handleUpload(exchange) }
        http.start()
    }

    /** PUT stores the body as the file named by the path; GET reads it back. */
    private fun handleUpload(exchange: HttpExchange) = exchange.use {
        val path = it.requestURI.path.removePrefix("/upload/")
        val file = File(root, "upload/$path").canonicalFile
        if (!file.path.startsWith(root.canonicalPath) || path.isEmpty()) return@use respond(it, 400, """{"code":3,"message":"bad key"}""")
        when (it.requestMethod) {
            "PUT" -> {
                file.parentFile.mkdirs()
                it.requestBody.use { body -> file.outputStream().use { out -> body.copyTo(out) } }
                respond(it, 200, "{}")
            }
            "GET" -> if (file.isFile) respond(it, 200, file.readText()) else respond(it, 404, """{"code":404,"message":"not found"}""")
            else -> respond(it, 405, "")
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    fun stop() = http.stop(0)
}

fun main(args: Array<String>) {
    val server = LocalServer(File(args.getOrElse(1) { "target/server" }), args.getOrElse(0) { "8808" }.toInt())
    println("local server at ${server.url}")
}
