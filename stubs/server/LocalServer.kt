// Stand-in for the app's servers (upload store, BI, diagnostics, IP info): a small HTTP server on this machine.
package server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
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
        http.createContext("/bi/upload") { exchange -> exchange.use { handleBulk(it) } }
        http.createContext("/api/diagnostics") { exchange ->
            exchange.use {
                val file = File(root, "api/diagnostics.json")
                respond(it, 200, if (file.isFile) file.readText() else """{"collectLogs":false,"logLevel":0}""")
            }
        }
        http.createContext("/ipinfo") { exchange ->
            exchange.use { respond(it, 200, """{"ip":"${it.remoteAddress.address.hostAddress}"}""") }
        }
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

    private val json = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    /**
     * A bulk of BI events: pairs of lines, {"index":{"_index":..,"_id":..}} then the document. Each
     * document is kept as bi/<index>/<id>.json; a malformed pair refuses the whole bulk (code 3).
     */
    private fun handleBulk(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return respond(exchange, 405, "")
        val lines = exchange.requestBody.bufferedReader().readLines().filter { it.isNotBlank() }
        val documents = ArrayList<Pair<File, String>>()
        for (i in lines.indices step 2) {
            val action = runCatching { json.fromJson(lines[i])?.get("index") as Map<*, *> }.getOrNull()
            val index = action?.get("_index") as? String
            val id = action?.get("_id") as? String
            val document = lines.getOrNull(i + 1)?.takeIf { runCatching { json.fromJson(it) }.isSuccess }
            if (index.isNullOrEmpty() || id.isNullOrEmpty() || document == null || "/" in index + id) {
                return respond(exchange, 400, """{"code":3,"message":"malformed bulk line ${i + 1}"}""")
            }
            documents += File(root, "bi/$index/$id.json") to document
        }
        documents.forEach { (file, document) -> file.parentFile.mkdirs(); file.writeText(document) }
        respond(exchange, 200, """{"items":${documents.size}}""")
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
