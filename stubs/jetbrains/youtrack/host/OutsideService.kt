// Stand-in for the outside servers the module calls (update feed, statistics collector, usage-
// statistics service), started on its own: GET and HEAD serve the files a person puts in its data
// folder, with Last-Modified and the file type; POST and PUT keep each body received as a new file
// under received/.
package jetbrains.youtrack.host

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicLong

class OutsideService(val folder: File, port: Int) {
    private val received = AtomicLong()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    /** The bodies received so far, oldest first. */
    fun received(): List<File> = File(folder, RECEIVED).listFiles().orEmpty().sortedBy { it.name.substringBefore('-').toLong() }

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val path = exchange.requestURI.path.trim('/')
                when (exchange.requestMethod) {
                    "GET", "HEAD" -> {
                        val file = File(folder, path)
                        if (path.isEmpty() || !file.isFile || !file.canonicalPath.startsWith(folder.canonicalPath)) {
                            exchange.sendResponseHeaders(404, -1)
                        } else {
                            exchange.responseHeaders.add("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                                .format(java.time.Instant.ofEpochMilli(file.lastModified()).atZone(java.time.ZoneOffset.UTC)))
                            java.net.URLConnection.guessContentTypeFromName(file.name)?.let { exchange.responseHeaders.add("Content-Type", it) }
                            if (exchange.requestMethod == "HEAD") {
                                exchange.sendResponseHeaders(200, -1)
                            } else {
                                exchange.sendResponseHeaders(200, file.length())
                                file.inputStream().use { input -> input.copyTo(exchange.responseBody) }
                            }
                        }
                    }
                    "POST", "PUT" -> {
                        val target = File(folder, "$RECEIVED/${received.incrementAndGet()}-${path.replace('/', '_')}")
                        target.parentFile.mkdirs()
                        // Written beside the folder first, so that a body shows in received/ only when whole.
                        val part = File(folder, "${target.name}.part")
                        exchange.requestBody.use { input -> part.outputStream().use { input.copyTo(it) } }
                        Files.move(part.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
                        exchange.sendResponseHeaders(200, -1)
                    }
                    else -> exchange.sendResponseHeaders(405, -1)
                }
            }
        }
        File(folder, RECEIVED).mkdirs()
        received.set(received().lastOrNull()?.name?.substringBefore('-')?.toLong() ?: 0)
        server.start()
    }

    fun stop() = server.stop(0)

    companion object {
        const val RECEIVED = "received"

        /** Settings: outside.port (default 8090) and outside.folder (default ./outside). */
        @JvmStatic
        fun main(args: Array<String>) {
            val service = OutsideService(File(System.getProperty("outside.folder", "outside")).absoluteFile,
                System.getProperty("outside.port", "8090").toInt())
            println("Serving ${service.folder} on http://127.0.0.1:${service.port}/")
        }
    }
}
