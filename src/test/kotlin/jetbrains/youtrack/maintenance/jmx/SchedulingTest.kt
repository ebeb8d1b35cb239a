/*
 * Runs the scheduled maintenance jobs directly, by taking their beans from the host's context and
 * calling execute, and then checks what each job changed. The effects checked are the JVM options
 * file in the conf folder, the cached storage size and the update checker's latest result. Every
 * test removes the files it created, or resets the cache or system property it changed, in a
 * finally block.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.youtrack.api.misc.UpdateCheckResult
import jetbrains.youtrack.api.misc.UpdateCheckResult.Status
import jetbrains.youtrack.api.misc.UpdateChecker
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.maintenance.scheduling.AdjustXmxScheduling
import jetbrains.youtrack.maintenance.scheduling.CheckForUpdateScheduling
import jetbrains.youtrack.maintenance.scheduling.ExpirationCheckCacheScheduling
import jetbrains.youtrack.maintenance.scheduling.InvalidateStorageScheduling
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.io.RandomAccessFile

/** The scheduled maintenance jobs, run through their beans in the running program. */
class SchedulingTest {
    private inline fun <reified T> bean(): T = TestHost.host.context.getBean(T::class.java)

    @Test
    fun `AdjustXmxScheduling raises -Xmx in the options file when the database outgrows the heap`() {
        val options = File(TestHost.confFolder, "youtrack.jvmoptions")
        // The dist file holds an active -Xmx512m and a commented-out -Xmx1g, so the test shows
        // which of the two the job replaces.
        val dist = File(TestHost.confFolder, "youtrack.jvmoptions.dist").apply { writeText("-Xms64m\n-Xmx512m\n# -Xmx1g\n") }
        // The heap limit in MiB. The database file below is made 300 MiB larger than it.
        val heap = Runtime.getRuntime().maxMemory() / 1024 / 1024
        val database = File(TestHost.storeFolder, "large.bin")
        // setLength sets the file's length, which makes the store larger than the current heap.
        // With a 1024 MiB heap, the file is 1324 MiB.
        RandomAccessFile(database, "rw").use { it.setLength((heap + 300) * 1024 * 1024) }
        try {
            bean<AdjustXmxScheduling>().execute()
            val lines = options.readLines()
            // The active -Xmx line from the dist file is dropped, while -Xms and the commented
            // line are kept. COMMENT_LINE is appended, and after it comes a single new -Xmx line.
            assertEquals(listOf("-Xms64m", "# -Xmx1g", AdjustXmxScheduling.COMMENT_LINE), lines.dropLast(1))
            // The new value, in megabytes, is above the current heap.
            assertTrue(lines.last().removePrefix("-Xmx").removeSuffix("m").toLong() > heap)
        } finally {
            listOf(database, options, dist).forEach { it.delete() }
        }
    }

    @Test
    fun `InvalidateStorageScheduling has the database measured again, ExpirationCheckCacheScheduling runs`() {
        // Invalidating first makes the next read measure the store again, so the baseline is
        // fresh.
        val disk = bean<DiskSpaceManagement>().apply { invalidate() }
        val size = disk.storageSize
        val extra = File(TestHost.storeFolder, "extra.bin").apply { writeBytes(ByteArray(4096)) }
        try {
            // The 4096 extra bytes are not seen yet, because the size is cached until it is
            // invalidated.
            assertEquals(size, disk.storageSize)
            bean<InvalidateStorageScheduling>().execute()
            assertEquals(size + 4096, disk.storageSize)
        } finally {
            extra.delete()
            // The cache is invalidated again after the extra file is deleted, so later readers do
            // not get a size that still includes it.
            disk.invalidate()
        }
        // The expiration job is only run to completion; no effect of it is checked.
        bean<ExpirationCheckCacheScheduling>().execute()
    }

    @Test
    fun `CheckForUpdateScheduling asks the update feed and keeps what it answered`() {
        val checker = bean<UpdateChecker>()
        // The feed file sits in the outside host's folder, where the update check reads it.
        val feed = File(TestHost.outside.folder, "update.xml")
        fun publish(version: String) = feed.writeText("""<products><product name="Tracker"><code>JT</code>
            <channel status="release" url="https://example.org/get"><build version="$version" date="2030-01-02">
            <message>$version is out</message></build></channel></product></products>""")
        // The result object is compared by identity, so the loop waits until the job has stored a
        // new result, for up to 20 seconds. If it times out, the old result is returned and the
        // assertion that follows fails.
        fun check(): UpdateCheckResult {
            val before = checker.recentResult
            bean<CheckForUpdateScheduling>().execute()
            val until = System.currentTimeMillis() + 20_000
            while (checker.recentResult === before && System.currentTimeMillis() < until) Thread.sleep(50)
            return checker.recentResult
        }
        // The property that turns the check off is cleared so the job really asks the feed. The
        // finally block sets it again for other tests.
        System.clearProperty("jetbrains.youtrack.disableCheckForUpdate")
        try {
            publish("99.0.1")
            check().run {
                // A published version above the running one gives AVAILABLE, with the message,
                // date and url taken from the feed.
                assertEquals(Status.AVAILABLE, status)
                assertEquals(listOf("99.0.1 is out", "2030-01-02", "https://example.org/get"), listOf(message, date, url))
            }
            publish("0.9.9")
            assertEquals(Status.NOTHING_FOUND, check().status)
            // With the feed deleted, the check fails instead of finding nothing.
            feed.delete()
            assertEquals(Status.FAILED, check().status)
        } finally {
            System.setProperty("jetbrains.youtrack.disableCheckForUpdate", "true")
            feed.delete()
        }
    }
}
