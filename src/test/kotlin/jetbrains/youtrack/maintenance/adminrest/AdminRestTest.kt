/*
 * Exercises admin REST endpoints of the shared TestHost program: listing and deleting refactoring
 * descriptors, query cache figures, resolving store type and link ids to names, data analysis
 * items, zipped log downloads and marking issues as spam. Tests seed data directly in the store or
 * on disk, then check replies and permission answers through TestHost, mostly as root and
 * sometimes anonymously or as users with chosen permissions.
 */
package jetbrains.youtrack.maintenance.adminrest

import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.maintenance.backup.listeners.RefactoringSetupDefaultDatabaseBackupCron
import jetbrains.youtrack.persistent.XdRefactoringDescriptor
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.Base64
import java.util.zip.ZipInputStream

class AdminRestTest {
    /**
     * Starting the shared program here lets transactional blocks and FileEntityStore be used
     * before the first HTTP call.
     */
    init {
        TestHost.host
    }

    /**
     * Finds or creates the user, so on a second call with the same login the permissions argument
     * is ignored.
     */
    private fun user(login: String, permissions: String? = null) = transactional {
        XdUser.findByLogin(login) ?: XdUser.new { this.login = login; this.permissions = permissions }
    }

    @Test
    fun `refactorings are listed with their unsupported flag and deleted only with write permission`() {
        user("rest4-reader", "ADMIN_READ_APP")
        // This descriptor's uid matches no refactoring class, and the test expects it to be listed
        // as unsupported, unlike the one for RefactoringSetupDefaultDatabaseBackupCron.
        val id = transactional { XdRefactoringDescriptor.new { uid = "rest4.gone" }.xdId }
        val all = TestHost.json("GET", "/api/admin/refactorings")
        assertTrue(all.single { it["id"].asText() == id }["unsupported"].asBoolean())
        assertFalse(all.single { it["uid"].asText() == RefactoringSetupDefaultDatabaseBackupCron::class.java.name }["unsupported"].asBoolean())
        assertEquals(403, TestHost.call("GET", "/api/admin/refactorings", user = null).status)
        // The ADMIN_READ_APP permission alone is not enough to delete.
        assertEquals(403, TestHost.call("DELETE", "/api/admin/refactorings/$id", user = "rest4-reader").status)
        assertEquals(403, TestHost.call("DELETE", "/api/admin/refactorings/$id", user = null).status)
        // Root deletes with 204; after that the descriptor is gone and reading it answers 404.
        assertEquals(204, TestHost.call("DELETE", "/api/admin/refactorings/$id").status)
        assertEquals(404, TestHost.call("GET", "/api/admin/refactorings/$id").status)
    }

    @Test
    fun `the query cache figures change as queries run`() {
        val first = TestHost.json("GET", "/api/admin/xodusCache")
        val second = TestHost.json("GET", "/api/admin/xodusCache")
        // The first request runs queries that the second can find cached, so the hit rate is
        // expected to rise between them.
        assertTrue(first["count"].asInt() > 0 && second["hitRate"].asDouble() > first["hitRate"].asDouble())
        assertEquals(403, TestHost.call("GET", "/api/admin/xodusCache", user = null).status)
    }

    @Test
    fun `type and link ids are resolved to names`() {
        val store = FileEntityStore.instance
        val linkId = transactional { store.getLinkId(store.andCheckCurrentTransaction, "reporter", true) }
        val userType = store.typeId("User")
        // Unknown ids such as 9999 and -1 are expected to come back with an empty name. There is
        // one result per requested id, in request order. typeIds entries use the linkId key too.
        val body = """{"linkIds":[{"linkId":$linkId},{"linkId":9999}],"typeIds":[{"linkId":$userType},{"linkId":9999},{"linkId":-1}]}"""
        val reply = TestHost.json("POST", "/api/admin/xodusTypes/ids", body = body)
        assertEquals(listOf("reporter", ""), reply["linkIds"].map { it["name"].asText() })
        assertEquals(listOf("User", "", ""), reply["typeIds"].map { it["name"].asText() })
        // Omitting linkIds still yields an empty linkIds array.
        assertEquals(0, TestHost.json("POST", "/api/admin/xodusTypes/ids", body = """{"typeIds":[]}""")["linkIds"].size())
        assertEquals(403, TestHost.call("POST", "/api/admin/xodusTypes/ids", user = null, body = body).status)
    }

    @Test
    fun `anyone stores data analysis items with server-set user and time, only admins list them`() {
        // The timestamp 5 and the user 0-0 in the body are expected to be replaced by the server.
        val body = """{"type":"rest4","data":"d","timestamp":5,"user":{"id":"0-0"}}"""
        val byGuest = TestHost.json("POST", "/api/dataAnalysisItems", user = null, body = body)
        val byRoot = TestHost.json("POST", "/api/dataAnalysisItems", body = body)
        assertEquals("guest", byGuest["user"]["login"].asText())
        assertTrue(byGuest["timestamp"].asLong() > 5)
        val listed = TestHost.json("GET", "/api/dataAnalysisItems").map { it["id"].asText() }
        // Root's item was posted later yet is listed earlier, so the listing is newest first.
        assertTrue(listed.indexOf(byRoot["id"].asText()) < listed.indexOf(byGuest["id"].asText()))
        assertEquals(403, TestHost.call("GET", "/api/dataAnalysisItems", user = null).status)
    }

    @Test
    fun `log files are downloaded zipped`() {
        val logs = Files.createTempDirectory("logs").toFile()
        listOf("rest4-a.log", "rest4-b.log").forEach { logs.resolve(it).writeText(it) }
        val before = System.getProperty("logs.location")
        // Set after the program started. The finally block restores the previous value, or clears
        // the property when there was none.
        System.setProperty("logs.location", logs.path)
        try {
            assertEquals(listOf("rest4-a.log", "rest4-b.log"), zipped("/api/admin/logs/all"))
            assertEquals(listOf("rest4-b.log"), zipped("/api/admin/logs/rest4-b.log?filter=b"))
            assertEquals(403, TestHost.call("GET", "/api/admin/logs/all", user = null).status)
            // Expected 404s: rest4-a.log under a filter it does not match, a file that does not
            // exist, and a name with an encoded slash.
            listOf("rest4-a.log?filter=b", "rest4-c.log", "x%2Frest4-a.log").forEach {
                assertEquals(404, TestHost.call("GET", "/api/admin/logs/$it").status)
            }
        } finally {
            if (before == null) System.clearProperty("logs.location") else System.setProperty("logs.location", before)
        }
    }

    /**
     * Fetches a zip with root's credentials as raw bytes and returns its entry names in archive
     * order. It checks that each entry's content equals its name, as the files were written above.
     */
    private fun zipped(path: String): List<String> {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:${TestHost.host.port}$path"))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:".toByteArray())).build()
        val reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray())
        assertEquals(200, reply.statusCode())
        val zip = ZipInputStream(ByteArrayInputStream(reply.body()))
        // The sequence ends at the first null from nextEntry; readBytes reads only the current
        // entry.
        return generateSequence { zip.nextEntry }.map { it.name.also { name -> assertEquals(name, zip.readBytes().decodeToString()) } }.toList()
    }

    @Test
    fun `marking an issue as spam bans its reporter and tags it`() {
        val reporter = user("rest4-spammer")
        user("rest4-helper", "UPDATE_USER")
        // UPDATE_USER is not enough to mark spam, alone or together with DELETE_USER; only root
        // succeeds below.
        user("rest4-moderator", "UPDATE_USER,DELETE_USER")
        val (first, second) = transactional {
            val project = XdProject.new { shortName = "REST4" }
            List(2) { XdIssue.new { this.project = project; this.reporter = reporter }.xdId }
        }
        // ${'$'} puts a literal dollar sign into the JSON, giving the $type key.
        val spam = { id: String, login: String -> TestHost.call("POST", "/api/admin/spam", login, """{"${'$'}type":"Issue","id":"$id"}""").status }
        assertEquals(403, spam(first, "rest4-helper"))
        assertEquals(403, spam(first, "rest4-moderator"))
        assertFalse(transactional { reporter.banned })
        assertEquals(200, spam(first, "root"))
        assertEquals(200, spam(second, "root"))
        // Two marks leave one spam tag, readable by the All Users group and attached to the second
        // issue. The reporter ends up banned with the spammer badge.
        transactional {
            assertTrue(reporter.banned && reporter.banBadge == "spammer")
            val tags = XdIssueTag.toList().filter { it.name == "spam" }
            assertEquals(1, tags.size)
            assertEquals("All Users", tags[0].permittedReadUserGroups.toList().single().name)
            assertEquals(tags, XdIssue.toList().filter { it.xdId == second }.single().tags.toList())
        }
        // Marking an entity that is not an issue is refused with 400.
        assertEquals(400, TestHost.call("POST", "/api/admin/spam", body = """{"${'$'}type":"User","id":"${reporter.xdId}"}""").status)
    }
}
