/*
 * Runs the usage-statistics jobs end to end against a local OutsideService that records what they
 * send. The companion writes the service's config, seeds a user and a project, sets consent and
 * the endpoint settings as system properties, and restarts the host so they take effect. It then
 * adds a counter group "g" to the metadata the host generated. Tests post client events to
 * /api/analytics, run a job as the scheduler would, and read the body the service received.
 * Calling drain first clears queued counters so that earlier tests do not leak in.
 */
package jetbrains.youtrack.maintenance.statistics

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.host.OutsideService
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.maintenance.scheduling.SendServerStatisticsScheduling
import jetbrains.youtrack.maintenance.scheduling.SendUserStatisticsScheduling
import jetbrains.youtrack.maintenance.scheduling.fus.SendCounterEventsScheduling
import jetbrains.youtrack.maintenance.scheduling.fus.SendStateEventsScheduling
import jetbrains.youtrack.maintenance.scheduling.fus.UpdateSettingsLocalScheduling
import jetbrains.youtrack.maintenance.statisics.CountersIncrementerImpl
import jetbrains.youtrack.maintenance.statisics.fus.CounterEventsService
import jetbrains.youtrack.scheduling.LocalScheduling
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.quartz.CronExpression
import java.io.File
import java.net.URLDecoder
import java.nio.file.Files
import java.util.Date
import java.util.concurrent.TimeUnit

/** Usage statistics with consent given and the URLs pointed at the stand-in outside service. */
class StatisticsTest {
    companion object {
        /**
         * OutsideService serves files from this folder; the config and metadata written here are
         * fetched by the host over HTTP.
         */
        private val folder = Files.createTempDirectory("outside").toFile()
        private lateinit var outside: OutsideService
        private val mapper = ObjectMapper()
        private val settings = listOf("statistics.consent", "jetbrains.youtrack.statistics.url",
            "jetbrains.youtrack.fus.config.url", "jetbrains.youtrack.fus.metadata.file.location")
        private val generated = File(folder, "generated.json")
        private val metadata = File(folder, "metadata.json")

        @JvmStatic
        @BeforeAll
        fun start() {
            // Port 0 is passed, and the bound port is read back from outside.port for every URL.
            outside = OutsideService(folder, 0)
            val url = "http://127.0.0.1:${outside.port}"
            // Reports go to $url/report, and both product codes fetch metadata.json, the file
            // writeMetadata produces.
            File(folder, "config.json").writeText("""{"versions":[{"sendEndpoint":"$url/report",
                "metadataEndpoints":{"YTD":"$url/metadata.json","YTI":"$url/metadata.json"}}]}""")
            TestHost.host
            transactional {
                // The reports carry ringId as the user id, and the project state event lists
                // integrations.
                val user = XdUser.new { login = "stats-user"; entity.setProperty("ringId", "ring-stats") }
                val stats6 = XdProject.new { shortName = "STATS6"; entity.setProperty("integrations", "stats6") }
                repeat(2) { XdIssue.new { project = stats6; reporter = user } }
            }
            // zip pairs each value with the setting at the same position, so the two lists must
            // stay in the same order.
            listOf("true", "$url/stats", "$url/config.json", generated.path).zip(settings).forEach { (v, k) -> System.setProperty(k, v) }
            TestHost.restart() // the program starts again with these settings and writes the metadata
            TestHost.host
            // Must follow the restart: it reads generated.json, which the host writes on start.
            writeMetadata("e")
        }

        @JvmStatic
        @AfterAll
        fun stop() {
            settings.forEach { System.clearProperty(it) }
            outside.stop()
        }

        /** The generated metadata plus the counter group "g" with the given events (fields f, secret to hash). */
        private fun writeMetadata(vararg events: String) {
            // Each named event gets the same two fields: f, an integer, and secret, marked for
            // hashing; any other field or event is undescribed.
            val tree = mapper.readTree(generated) as ObjectNode
            tree.withArray("scheme").add(mapper.readTree("""{"id":"g","version":18,"type":"counter","schema":[${events.joinToString(",") {
                """{"event":"$it","fields":[{"path":"f","value":["{regexp#integer}"]},{"path":"secret","value":["{regexp#hash}"],"shouldBeAnonymized":true}]}"""
            }}]}"""))
            metadata.writeText(mapper.writeValueAsString(tree))
        }

        private inline fun <reified T> bean(): T = TestHost.host.context.getBean(T::class.java)

        /** As the scheduler runs a job. */
        private fun run(job: LocalScheduling) {
            // A job whose shouldExecute is false is skipped, as when consent is off.
            if (job.shouldExecute()) transactional { job.execute() }
        }

        private fun post(vararg events: String, user: String = "stats-user") =
            TestHost.call("POST", "/api/analytics", user, "[${events.joinToString(",")}]").status

        /**
         * extra is not in the metadata, so validation should drop it from the sent data.
         */
        private fun event(name: String, time: Long = 1_700_000_000_000) = """{"group":"g","event":"$name","timestamp":$time,
            "eventFields":[{"name":"f","value":"3"},{"name":"secret","value":"abc"},{"name":"extra","value":"x"}]}"""

        /** The next body the outside service receives at the path. */
        private fun received(path: String, action: () -> Unit): File {
            // Only files arriving after this count, so a body an earlier test left at the same
            // path is not taken.
            val before = outside.received().size
            action()
            // Polls up to 100 times at 100 ms, about ten seconds; the return leaves received as
            // soon as a matching file shows up.
            repeat(100) {
                outside.received().drop(before).firstOrNull { it.name.endsWith("-$path") }?.let { return it }
                Thread.sleep(100)
            }
            throw AssertionError("Nothing received at $path")
        }

        private fun report(action: () -> Unit): List<JsonNode> = mapper.readTree(received("report", action))["events"].toList()

        private fun drain() {
            bean<CounterEventsService>().dropAndGetCounters()
            bean<CountersIncrementerImpl>().dropAndGetUserCounters()
        }
    }

    @Test
    fun `client events are counted and queued per user session, a blank group is skipped`() {
        drain()
        val t = 1_800_000_000_000
        // The gaps are 600_000 ms and 600_001 ms: the first keeps the session and the second
        // starts a new one. The blank-group event is not counted, which leaves three.
        assertEquals(200, post(event("e", t), event("e", t + 600_000), event("e", t + 1_200_001), """{"group":" ","event":"e"}"""))
        val sessions = bean<CounterEventsService>().dropAndGetCounters().map { it.session }
        assertEquals(3, sessions.size)
        assertEquals(sessions[0], sessions[1])
        assertNotEquals(sessions[1], sessions[2])
        // All three events count for the user, keyed by ringId, whatever their session.
        assertEquals("g={e=3}", bean<CountersIncrementerImpl>().dropAndGetUserCounters().second["ring-stats"]!!.toFormUrlEncodedData())
    }

    @Test
    fun `user statistics go as one form per user, server statistics stay off`() {
        drain()
        post(event("e"))
        // Each value is form-decoded after its first '=', so ytsa-Common keeps its own inner '='
        // signs.
        val form = received("stats") { run(bean<SendUserStatisticsScheduling>()) }.readText().split('&')
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        assertEquals("ring-stats", form["ytsa-UserUUID"])
        assertEquals("g={e=1}", form["ytsa-Content"])
        assertTrue(form["ytsa-Common"]!!.contains("ytsa-IssuesCount="))
        val server = bean<SendServerStatisticsScheduling>()
        // Even with consent on, the server statistics job neither schedules nor runs.
        assertFalse(server.shouldSchedule() || server.shouldExecute())
    }

    @Test
    fun `counter events go as one anonymised and validated report, and not without consent`() {
        drain()
        // undescribed is not in the metadata, so its event is dropped and only e is reported.
        post(event("e"), event("undescribed"))
        val events = report { run(bean<SendCounterEventsScheduling>()) }
        assertEquals(listOf("e"), events.map { it["event"]["id"].asText() })
        val data = events[0]["event"]["data"]
        assertEquals(setOf("f", "secret"), data.fieldNames().asSequence().toSet())
        // secret is replaced by a 64-digit hex hash, the length of a SHA-256 digest.
        assertTrue(data["secret"].asText().matches(Regex("[0-9a-f]{64}")))
        assertEquals("ring-stats", events[0]["user"]["userId"].asText())

        System.setProperty("statistics.consent", "false")
        try {
            post(event("e"))
            assertFalse(bean<SendCounterEventsScheduling>().shouldExecute())
            assertTrue(bean<CounterEventsService>().dropAndGetCounters().isEmpty())
        } finally {
            // Consent is put back even when an assertion fails, since the other tests need it.
            System.setProperty("statistics.consent", "true")
        }
    }

    @Test
    fun `state events carry the general figures and one event per project`() {
        val events = report { run(bean<SendStateEventsScheduling>()) }
        assertTrue(events.all { it["group"]["state"].asBoolean() })
        assertTrue(events.any { it["event"]["id"].asText() == "General" && it["event"]["data"].has("ytsa-IssuesCount") })
        // STATS6 is the only project with integrations ["stats6"]; events without integrations
        // give null and do not match.
        val project = events.single { it["event"]["data"]["integrations"]?.toList()?.map { i -> i.asText() } == listOf("stats6") }
        assertEquals("project.state.events", project["group"]["id"].asText())
        assertEquals(2, project["event"]["data"]["issue_count"].asInt())
    }

    @Test
    fun `metadata is written at start and read again only when its Last-Modified changes`() {
        val groups = mapper.readTree(generated)["scheme"].map { it["id"].asText() to it["type"].asText() }
        assertTrue(groups.containsAll(listOf("General" to "state", "project.state.events" to "state")))
        val projectFields = mapper.readTree(generated)["scheme"].single { it["id"].asText() == "project.state.events" }["schema"][0]["fields"]
        // The project type field is described as an enum of helpdesk or other.
        assertEquals("{enum:helpdesk|other}", projectFields.single { it["path"].asText() == "type" }["value"][0].asText())

        val update = bean<UpdateSettingsLocalScheduling>()
        // These are the successive fire times of the update job's cron; the next two must be one
        // day apart.
        val fires = CronExpression(update.cron).let { cron -> generateSequence(cron.getNextValidTimeAfter(Date())) { cron.getNextValidTimeAfter(it) } }
        assertEquals(TimeUnit.DAYS.toMillis(1), fires.drop(1).first().time - fires.first().time)
        // The first run takes the metadata as it is, and its modification time is recorded next.
        run(update)
        val modified = metadata.lastModified()
        writeMetadata("e", "late")
        // The content now adds the event late, but the modification time is put back, so the next
        // run is expected not to read the file again.
        metadata.setLastModified(modified)
        run(update)
        fun sent() = report {
            drain()
            post(event("e"), event("late"))
            run(bean<SendCounterEventsScheduling>())
        }.map { it["event"]["id"].asText() }
        // late is still undescribed, so only e is sent.
        assertEquals(listOf("e"), sent())
        // A time 10 s later makes the next run read the file again, after which late is described
        // and sent.
        metadata.setLastModified(modified + 10_000)
        run(update)
        assertEquals(listOf("e", "late"), sent())
    }
}
