/*
 * Drives the maintenance MBeans from the client side, through the platform MBean server, while the
 * program under test runs in the same JVM. Each bean is addressed by a name and a type in one JMX
 * domain, and the helpers read attributes or invoke operations on it. Issues, articles, projects
 * and users are created in their own transactions, and their state is read back in fresh ones.
 * Tests that change a bean's settings save the old values first and put them back in a finally
 * block, so later tests see the defaults.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.maintenance.monitoring.ReportersRegistrationCounter
import jetbrains.youtrack.persistent.XdUserData
import jetbrains.youtrack.scheduling.quartzJobProcessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.lang.management.ManagementFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.management.ObjectName

/** The MBeans as a JMX client sees them on the platform MBean server of the running program. */
class MBeansTest {
    /**
     * The TestHost.host read runs only for its side effect when the field is set up, before any
     * test touches the server; its value is discarded and the server is kept.
     */
    private val server = ManagementFactory.getPlatformMBeanServer().also { TestHost.host }

    /**
     * For example, name("Issues", "IssuesTelemetry") gives
     * jetbrains.youtrack.maintenance.jmx:type=IssuesTelemetry,name=Issues.
     */
    private fun name(bean: String, type: String) = ObjectName("jetbrains.youtrack.maintenance.jmx:type=$type,name=$bean")

    private fun attr(bean: String, type: String, attribute: String): Any = server.getAttribute(name(bean, type), attribute)

    /**
     * The signature is built from the runtime classes of the arguments, and an operation with no
     * arguments gets empty arrays.
     */
    private fun op(bean: String, type: String, operation: String, vararg args: Any): Any? =
        server.invoke(name(bean, type), operation, arrayOf(*args), args.map {
            // Kotlin Int and Long arrive boxed, so they are mapped to "int" and "long" to match
            // primitive parameters. Any other value uses its class name, so a String gives
            // "java.lang.String".
            when (it) { is Int -> "int"; is Long -> "long"; else -> it.javaClass.name }
        }.toTypedArray())

    /**
     * The cast expects the operation to answer with text, so a null or non-string result fails the
     * test here.
     */
    private fun issues(op: String, vararg args: Any) = op("Issues", "IssuesTelemetry", op, *args) as String

    private fun articles(op: String, vararg args: Any) = op("Articles", "ArticlesTelemetry", op, *args) as String

    /**
     * Polls every 50 ms for up to 10 seconds, then throws IllegalStateException. A condition that
     * already holds returns at once, without sleeping.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "Timed out" }
            Thread.sleep(50)
        }
    }

    /**
     * Reuses a project with the key if there is one, so repeated calls with the same key share a
     * single project.
     */
    private fun project(key: String) = transactional { XdProject.findByKey(key) ?: XdProject.new { shortName = key } }

    /**
     * The issue is deleted by default, since most tests need deleted issues. The updated time is
     * the clock unless given, and the retention test relies on it. The root user must exist or the
     * non-null assertion throws.
     */
    private fun issue(key: String, number: Long, deleted: Boolean = true, updated: Long = System.currentTimeMillis()) = transactional {
        XdIssue.new { project = project(key); reporter = XdUser.findByLogin("root")!!; numberInProject = number; this.deleted = deleted; this.updated = updated }
    }

    private fun article(key: String, number: Long, deleted: Boolean = true, updated: Long = System.currentTimeMillis()) = transactional {
        XdArticle.new { project = project(key); numberInProject = number; this.deleted = deleted; this.updated = updated }
    }

    private fun <T> read(body: () -> T) = transactional(body)

    @Test
    fun `Issues counts, lists, restores and removes deleted issues`() {
        // The count is taken as a baseline because deleted issues from other tests may already
        // exist.
        val before = attr("Issues", "IssuesTelemetry", "DeletedIssuesCount") as Int
        val (one, two, three) = (1L..3L).map { issue("JMXI", it) }
        // A non-deleted issue must leave the count unchanged, so it adds nothing to the +3 below.
        issue("JMXI", 4, deleted = false)
        assertEquals(before + 3, attr("Issues", "IssuesTelemetry", "DeletedIssuesCount"))
        assertTrue(issues("listDeletedIssues", 0).contains("JMXI-1, JMXI-2, JMXI-3"))

        assertEquals("Issue JMXI-1 restored", issues("restoreIssue", "JMXI-1"))
        assertFalse(read { one.deleted })
        // JMXI-4 exists but is not deleted, so it counts as not found for restoring.
        assertEquals("Can't find deleted issue JMXI-4 to restore", issues("restoreIssue", "JMXI-4"))
        // JMXI-9 does not exist. The batch still restores JMXI-2 and names only it after the
        // warning, which is joined to the rest of the message with no space.
        assertEquals("Some of the issues cannot be restored, see logs for details.The following issues have been successfully restored: JMXI-2",
            issues("restoreIssues", "JMXI-2,JMXI-9"))
        assertFalse(read { two.deleted })

        // Cleaning up removes the entity itself, not just its flag, which is why isRemoved is
        // checked below.
        assertEquals("Issue JMXI-3 deleted permanently", issues("cleanupDeletedIssue", "JMXI-3"))
        assertTrue(read { three.isRemoved })
        val five = issue("JMXI", 5)
        // All remaining deleted issues are restored, so the count after this is compared with 0
        // rather than with the baseline.
        assertEquals("All deleted issues have been restored", issues("restoreAllIssues"))
        assertFalse(read { five.deleted })
        assertEquals(0, attr("Issues", "IssuesTelemetry", "DeletedIssuesCount"))
    }

    @Test
    fun `Articles counts, lists, restores and removes deleted articles`() {
        val before = attr("Articles", "ArticlesTelemetry", "DeletedArticlesCount") as Int
        val (one, two, three) = (1L..3L).map { article("JMXA", it) }
        assertEquals(before + 3, attr("Articles", "ArticlesTelemetry", "DeletedArticlesCount"))
        // Articles are listed one per line, by project key, "A" and number, with a second field
        // that prints as null here.
        assertTrue(articles("listDeletedArticles", 0).contains("JMXA-A-1 null\nJMXA-A-2 null"))

        assertEquals("Article JMXA-A-1 restored", articles("restoreArticle", "JMXA-A-1"))
        // The entity id is accepted as well as the readable id, and the message echoes whichever
        // was given.
        assertEquals("Article ${two.xdId} restored", articles("restoreArticle", two.xdId))
        assertFalse(read { one.deleted || two.deleted })
        // No article matches, so the list of restored ones after the warning is empty.
        assertEquals("Some of the articles cannot be restored, see logs for details.The following articles have been successfully restored: ",
            articles("restoreIArticles", "JMXA-A-9"))
        assertEquals("Article JMXA-A-3 deleted permanently", articles("cleanupDeletedArticle", "JMXA-A-3"))
        assertTrue(read { three.isRemoved })
        val four = article("JMXA", 4)
        assertEquals("All deleted articles have been restored", articles("restoreAllArticles"))
        assertFalse(read { four.deleted })
    }

    @Test
    fun `CleanupSchedule keeps its settings and cleanups remove only what the retention allows`() {
        val cleanup = "CleanupSchedule" to "CleanupScheduleTelemetry"
        // The current settings are read first so that the finally block can put them back.
        val retention = attr(cleanup.first, cleanup.second, "DeletedDocumentsRetentionMillis") as Long
        val timeout = attr(cleanup.first, cleanup.second, "DeletedDocumentsDeletionTimeout") as Long
        try {
            // One hour is 3,600,000 ms. The timeout setter is paired with the
            // DeletedDocumentsDeletionTimeout attribute, as the assertion below shows.
            op(cleanup.first, cleanup.second, "setDeletedDocumentsRetentionMillis", TimeUnit.HOURS.toMillis(1))
            op(cleanup.first, cleanup.second, "setDeletedIssuesDocumentsTimeout", 60_000L)
            assertEquals(TimeUnit.HOURS.toMillis(1), attr(cleanup.first, cleanup.second, "DeletedDocumentsRetentionMillis"))
            assertEquals(60_000L, attr(cleanup.first, cleanup.second, "DeletedDocumentsDeletionTimeout"))

            // Items last updated two hours ago are past the one-hour retention, while those
            // updated now are within it.
            val twoHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)
            val (oldIssue, newIssue) = issue("JMXC", 1, updated = twoHoursAgo) to issue("JMXC", 2)
            val (oldArticle, newArticle) = article("JMXC", 1, updated = twoHoursAgo) to article("JMXC", 2)
            // The cleanup only starts here and runs on its own, so the removals are awaited below
            // rather than checked at once.
            assertEquals("Started cleanup with retention 3600000 ms and job timeout of 60000 ms", op(cleanup.first, cleanup.second, "runDeletedIssuesCleanup"))
            op(cleanup.first, cleanup.second, "runDeletedArticlesCleanup")
            waitFor { read { oldIssue.isRemoved && oldArticle.isRemoved } }
            assertFalse(read { newIssue.isRemoved || newArticle.isRemoved })

            // With zero retention, the items kept by the first cleanup are removed as well.
            assertEquals("Started cleanup with zero retention and job timeout of 5 minutes", issues("cleanupAllDeletedIssues"))
            articles("cleanupAllDeletedArticles")
            waitFor { read { newIssue.isRemoved && newArticle.isRemoved } }

            // The quarantine flag is set as a raw property on a live issue. After
            // clearQuarantineFlag, reading the property gives null.
            val quarantined = issue("JMXC", 3, deleted = false).also { transactional { it.entity.setProperty("inQuarantine", true) } }
            op(cleanup.first, cleanup.second, "clearQuarantineFlag")
            assertEquals(null, read { quarantined.entity.getProperty("inQuarantine") })
        } finally {
            op(cleanup.first, cleanup.second, "setDeletedDocumentsRetentionMillis", retention)
            op(cleanup.first, cleanup.second, "setDeletedIssuesDocumentsTimeout", timeout)
        }
    }

    @Test
    fun `RateLimiter refuses calls over their credits until the refill at the interval set, except for allowed logins`() {
        val limiter = "RateLimiter" to "RateLimiterTelemetry"
        // The nanoTime suffix gives a fresh path that contains the "rate-limited" key of the
        // customizations. No such route exists, so a call that gets through answers 404 and a
        // refused call answers 429.
        val path = "/api/rate-limited-${System.nanoTime()}"
        op(limiter.first, limiter.second, "setCreditsTotalForUrl", 2, "rate-limited")
        op(limiter.first, limiter.second, "setAddCreditAmountForUrl", 2, "rate-limited")
        op(limiter.first, limiter.second, "enable")
        try {
            assertEquals(true, attr(limiter.first, limiter.second, "Enabled"))
            assertEquals("rate-limited: total 2, add amount 2", op(limiter.first, limiter.second, "listUrlCustomizations"))
            // With 2 credits, the first two calls pass and the third is refused.
            assertEquals(listOf(404, 404, 429), (1..3).map { TestHost.call("GET", path).status })
            // A call with no user is not refused even though the credits are used up.
            assertEquals(404, TestHost.call("GET", path, user = null).status)
            // After refill runs each second, the next call has credits again.
            op(limiter.first, limiter.second, "setAddCreditsEvery", 1)
            Thread.sleep(1500) // the refill now runs every second
            assertEquals(404, TestHost.call("GET", path).status)

            // Once root is on the allowed list, its calls pass regardless of credits.
            assertEquals(true, op(limiter.first, limiter.second, "addAllowedLogin", "root"))
            assertEquals("root", attr(limiter.first, limiter.second, "AllowedLogins"))
            assertEquals(404, TestHost.call("GET", path).status)
            // TotalRps is text with exactly two decimals, for example "0.25".
            assertTrue((attr(limiter.first, limiter.second, "TotalRps") as String).matches(Regex("\\d+\\.\\d\\d")))
        } finally {
            // The refill interval is set back to 10 and all customizations and allowed logins are
            // cleared, so no later test is limited.
            op(limiter.first, limiter.second, "setAddCreditsEvery", 10)
            op(limiter.first, limiter.second, "disable")
            op(limiter.first, limiter.second, "clearUrlCustomizations")
            op(limiter.first, limiter.second, "clearAllowedLogins")
        }
        // With the limiter disabled, the same path passes again.
        assertEquals(404, TestHost.call("GET", path).status)
    }

    @Test
    fun `ReporterRegistrations counts reporters registered in the last hour and day, except those of an import`() {
        val registrations = "ReporterRegistrations" to "ReportersRegistrationTelemetry"
        // Both counters are read as baselines, since other tests may register reporters too.
        val hourly = attr(registrations.first, registrations.second, "HourlyRegistrations") as Int
        val daily = attr(registrations.first, registrations.second, "DailyRegistrations") as Int
        val now = System.currentTimeMillis()
        // Reporters are registered 30 minutes, 5 hours and 2 days ago. Only the first falls in the
        // last hour, and the first two fall in the last day.
        listOf(TimeUnit.MINUTES.toMillis(30), TimeUnit.HOURS.toMillis(5), TimeUnit.DAYS.toMillis(2)).forEach { ago ->
            transactional {
                XdUser.new { login = "reporter-${System.nanoTime()}"; registered = now - ago }.entity.setProperty("type", "REPORTER")
            }
        }
        // A user without the REPORTER type must not be counted.
        transactional { XdUser.new { login = "standard-${System.nanoTime()}"; registered = now } }
        transactional {
            // This reporter is two hours old and has user data, which marks it as imported. It
            // would add to the daily count if it were not excluded.
            val imported = XdUser.new { login = "imported-${System.nanoTime()}"; registered = now - TimeUnit.HOURS.toMillis(2) }
            imported.entity.setProperty("type", "REPORTER")
            XdUserData.new { user = imported }
        }
        // The counter reloads its set of imported users, so the one created above is known to it.
        TestHost.host.context.getBean(ReportersRegistrationCounter::class.java).loadImportedUsers() // as at start
        assertEquals(hourly + 1, attr(registrations.first, registrations.second, "HourlyRegistrations"))
        assertEquals(daily + 2, attr(registrations.first, registrations.second, "DailyRegistrations"))
    }

    @Test
    fun `Scheduler shows the threads, running and queued jobs of the scheduler`() {
        val scheduler = "Scheduler" to "SchedulerTelemetry"
        // The expectation of one job per thread below relies on four threads.
        assertEquals(4, attr(scheduler.first, scheduler.second, "ThreadCount"))
        val release = CountDownLatch(1)
        // The latch waits for four jobs to start, one on each thread. The fifth job has to wait in
        // a queue.
        val started = CountDownLatch(4)
        // Each job counts down on start and then blocks on release, so it stays current until the
        // finally block.
        val jobs = (0..4).map { n ->
            object : Job() {
                override fun execute() {
                    started.countDown()
                    release.await()
                }

                override fun getName() = "Blocking job $n"
            }
        }
        var n = 0
        // One job is queued on each sub-processor, in iteration order. This relies on exactly four
        // sub-processors, or the index runs past the job list.
        quartzJobProcessor.forEachSubProcessor { it.queue(jobs[n++]) }
        // The fifth job goes to the sub-processor whose name ends in "-0", behind the job that is
        // already blocking there.
        quartzJobProcessor.forEachSubProcessor { if (it.toString().endsWith("-0")) it.queue(jobs[4]) }
        try {
            // The await result is ignored; if fewer than four jobs start in 10 seconds, the
            // assertion below fails instead.
            started.await(10, TimeUnit.SECONDS)
            assertEquals(4, attr(scheduler.first, scheduler.second, "ActiveThreadCount"))
            assertTrue(attr(scheduler.first, scheduler.second, "PendingJobs") as Int >= 1)
            val current = op(scheduler.first, scheduler.second, "getCurrentJobs") as String
            // Exactly four of the five jobs are shown as current, each as a line beginning with
            // "--> ".
            assertEquals(4, (0..4).count { current.contains("--> Blocking job $it\n") })
            val queued = op(scheduler.first, scheduler.second, "getQueuedJobs") as String
            assertTrue(queued.startsWith("quartzJobProcessor-0: \n"))
            assertTrue(queued.contains("\nBlocking job 4\n"))
        } finally {
            // Releasing the latch lets all five jobs finish, including the queued one, even when
            // an assertion failed.
            release.countDown()
        }
        // The test waits until the processor holds none of its jobs, so no later test sees them.
        waitFor { jobs.none { quartzJobProcessor.holds(it) } }
    }

    @Test
    fun `UserSessions shows the users of the last minutes`() {
        // Two unique logins, each of which makes one request below, so at least two users are
        // active.
        val logins = (1..2).map { "session-${System.nanoTime()}" }
        transactional { logins.forEach { login -> XdUser.new { this.login = login } } }
        logins.forEach { TestHost.call("GET", "/api/admin/telemetry", user = it) }
        val active = attr("UserSessions", "UserSessionTelemetry", "ActiveUsers") as Int
        assertTrue(active >= 2)
        assertTrue(attr("UserSessions", "UserSessionTelemetry", "MaxUsersEver") as Int >= active)
        // The attribute is a Long, hence 0L. No live-update connection is opened in this test.
        assertEquals(0L, attr("UserSessions", "UserSessionTelemetry", "ActiveLiveUpdateConnections"))
    }
}
