/*
 * Starts the program under test lazily, once per JVM, and sends it HTTP requests. The first read
 * of host sets the system properties for the temporary folders, a free port and the local update
 * feed, then starts the program. restart clears the instance, so the next read starts it again on
 * the same store.
 */
package jetbrains.youtrack.maintenance

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.youtrack.host.Host
import jetbrains.youtrack.host.OutsideService
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.Base64

/** The program started once for all tests, in-process, on a free port with a temporary store. */
object TestHost {
    val storeFolder = Files.createTempDirectory("store").toFile()

    /** The installation's conf folder, which every backup includes. */
    val confFolder = Files.createTempDirectory("conf").toFile()

    /** The outside servers (update feed and the like), serving a temporary folder. */
    val outside = OutsideService(Files.createTempDirectory("outside").toFile(), 0)

    private var started: Host? = null

    val host: Host
        /**
         * Synchronized, so first reads made at the same time start only one program; the
         * properties are set before Host.start so the started program sees them.
         */
        @Synchronized get() = started ?: run {
            System.setProperty("database.location", storeFolder.path)
            System.setProperty("http.port", "0")
            System.setProperty("jetbrains.youtrack.confLocation", confFolder.path)
            System.setProperty("youtrack.scheduling.checkForUpdateURL", "http://127.0.0.1:${outside.port}/update.xml")
            System.setProperty("jetbrains.youtrack.disableCheckForUpdate", "true")
            Host.start().also { started = it }
        }

    /** Stops the program and starts it again on the same store. */
    @Synchronized
    fun restart() {
        // Reading host here starts the program first if it was not running.
        host.stop()
        started = null
    }

    private val client = HttpClient.newHttpClient()
    private val mapper = ObjectMapper()

    /**
     * json parses body anew on each read.
     */
    class Reply(val status: Int, val body: String) {
        val json: JsonNode get() = ObjectMapper().readTree(body)
    }

    fun call(method: String, path: String, user: String? = "root", body: String? = null): Reply {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:${host.port}$path"))
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
            .header("Content-Type", "application/json")
        // A null user sends no Authorization header. Otherwise the password is empty, so root is
        // sent as root: in Base64.
        if (user != null) request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("$user:".toByteArray()))
        val response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        return Reply(response.statusCode(), response.body())
    }

    /**
     * Throws IllegalStateException with the status and body unless the reply is 200.
     */
    fun json(method: String, path: String, user: String? = "root", body: String? = null): JsonNode =
        call(method, path, user, body).also { check(it.status == 200) { "${it.status}: ${it.body}" } }.json
}
