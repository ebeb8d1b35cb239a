/*
 * Tests the database backup settings, runs and archive endpoints against the shared TestHost
 * program, with backups written to a folder beside the store. Methods run in name order, a to g,
 * and later ones use what earlier ones leave: the saved location, the archives in the folder and
 * the cancelled flag. Backups are started through asyncBackupBean and awaited by polling
 * backupBean, while settings and archives are driven over HTTP.
 */
package jetbrains.youtrack.maintenance.backup

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.maintenance.backup.listeners.RefactoringSetupDefaultDatabaseBackupCron
import jetbrains.youtrack.persistent.XdRefactoringDescriptor
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import org.apache.commons.compress.archivers.ArchiveStreamFactory
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.time.LocalTime

@TestMethodOrder(MethodOrderer.MethodName::class)
class BackupTest {
    /**
     * A sibling of the store folder, named after it.
     */
    private val folder = File(TestHost.storeFolder.parentFile, "backups-${TestHost.storeFolder.name}")
    /**
     * Looked up on every access, so after TestHost.restart the beans of the new program are
     * returned.
     */
    private val bean get() = ServiceLocator.getBean("backupBean") as CancellableBackupBean
    private val asyncBackupBean get() = ServiceLocator.getBean("asyncBackupBean") as AsyncBackupBean

    /**
     * post returns the reply whatever its status; settings requires 200 and gives back the parsed
     * JSON.
     */
    private fun post(body: String, user: String = "root") = TestHost.call("POST", SETTINGS, user, body)

    private fun settings(body: String): JsonNode = TestHost.json("POST", SETTINGS, body = body)

    /**
     * Names are sorted alphabetically. listFiles returns null, and this throws, when the folder
     * does not exist.
     */
    private fun archives() = folder.listFiles()!!.map { it.name }.sorted()

    /**
     * Polls every 50 ms for up to 10 s, then fails if a backup is still running.
     */
    private fun awaitBackup() {
        val end = System.currentTimeMillis() + 10000
        while (bean.isBackupInProgress && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(bean.isBackupInProgress)
        Thread.sleep(1100) // the next archive gets another second in its name
    }

    private fun entries(file: File): List<String> = file.inputStream().buffered().use { raw ->
        val stream = if (file.name.endsWith(".zip")) raw else java.util.zip.GZIPInputStream(raw).buffered()
        // The stream must support mark and reset, which buffering provides, for
        // ArchiveStreamFactory to detect the format. Files ending in .zip are read as they are,
        // and anything else is gunzipped first.
        val archive = ArchiveStreamFactory().createArchiveInputStream(stream)
        generateSequence { archive.nextEntry }.map { it.name }.toList().sorted()
    }

    @Test
    fun `a settings are validated, reach the backup bean and survive a restart with the cron set up`() {
        // Anonymous reading and guest writing are both refused before any validation takes place.
        assertEquals(403, TestHost.call("GET", SETTINGS, user = null).status)
        assertEquals(403, post("""{"filesToKeep": 1}""", user = "guest").status)
        val file = Files.createTempFile("backup-location", ".txt").toFile().apply { deleteOnExit() }
        // Three bad locations: a blank one, a plain file, and a path under that file. Each is
        // rejected with 400, its own error key and the field location.
        for ((location, key) in listOf("  " to "backup_location_is_required", file.path to "backup_location_must_reference_a_directory",
                "${file.path}/sub" to "the_backup_location_is_not_write_accessible")) {
            val reply = post("""{"location": "$location"}""")
            assertEquals(400, reply.status)
            assertEquals("DatabaseBackupSettings.$key", reply.json["error"].asText())
            assertEquals("location", reply.json["field"].asText())
        }
        assertEquals(400, post("""{"cronExpression": "every day"}""").status)

        // A seconds field of * is stored as sent; the startup refactoring rewrites it only after a
        // restart.
        val saved = settings("""{"location": "${folder.path}", "filesToKeep": 2, "archiveFormat": "ZIP", "cronExpression": "* 30 9 * * ?"}""")
        assertEquals(listOf(folder.path, "2", "ZIP", "* 30 9 * * ?"), listOf("location", "filesToKeep", "archiveFormat", "cronExpression").map { saved[it].asText() })
        assertEquals(folder.absolutePath, bean.backupPath)
        assertTrue(bean.backupToZip)

        // Removing the record of the refactoring makes it run again on the restart below, which
        // turns * 30 9 into 0 30 9.
        transactional { XdRefactoringDescriptor.filter { it.uid eq RefactoringSetupDefaultDatabaseBackupCron().uid }.entities().forEach { it.delete() } }
        TestHost.restart()
        val restarted = TestHost.json("GET", SETTINGS)
        assertEquals(listOf(folder.path, "2", "ZIP", "0 30 9 * * ?"), listOf("location", "filesToKeep", "archiveFormat", "cronExpression").map { restarted[it].asText() })
        assertEquals(listOf(folder.absolutePath, true, "Issue Tracker_1.0_"), listOf(bean.backupPath, bean.backupToZip, bean.backupNamePrefix))

        // A blank expression gets the default one when the refactoring is run directly.
        transactional {
            XdDatabaseBackupConfig.get().cronExpression = ""
            RefactoringSetupDefaultDatabaseBackupCron().execute()
        }
        assertEquals("0 0 9 * * ?", transactional { XdDatabaseBackupConfig.get().cronExpression })
    }

    @Test
    fun `b a started backup is refused by the licence check, and stopping needs a running backup`() {
        // Starting through the settings is expected to fail the licence disk check, and stopping
        // fails because no backup is running.
        val start = post("""{"backupStatus": {"backupInProgress": true}}""")
        assertEquals(400 to "BackupStatus.cannot_start_backup_license_disk_limit", start.status to start.json["error"].asText())
        val stop = post("""{"backupStatus": {"stopBackup": true}}""")
        assertEquals(400 to "BackupStatus.backup_is_not_in_progress", stop.status to stop.json["error"].asText())
    }

    @Test
    fun `c the backup archives the store and the conf folder and keeps filesToKeep archives`() {
        settings("""{"location": "${folder.path}", "filesToKeep": 2, "archiveFormat": "TAR_GZ"}""")
        // A conf file, which the archive is expected to hold under conf/.
        File(TestHost.confFolder, "settings/app.properties").apply { parentFile.mkdirs(); writeText("a=1") }
        // Three older archives, aged about 100 s, with modification times one millisecond apart so
        // that old-3.zip is the newest.
        listOf("old-1.zip", "old-2.tar.gz", "old-3.zip").forEachIndexed { i, name ->
            File(folder, name).apply { writeText(name); setLastModified(System.currentTimeMillis() - 100000 + i) }
        }
        asyncBackupBean.asyncBackup()
        awaitBackup()
        val tarGz = File(folder, archives().single { it.matches(Regex("[-0-9]+\\.tar\\.gz")) })
        assertEquals(listOf("conf/settings/app.properties", "youtrack/entities.json", "youtrack/meta.json"), entries(tarGz))
        // With filesToKeep 2, the new archive and the newest old one remain; old-1 and old-2 are
        // removed, whatever their format.
        assertEquals(listOf(tarGz.name, "old-3.zip"), archives())

        settings("""{"archiveFormat": "ZIP"}""")
        asyncBackupBean.asyncBackup()
        awaitBackup()
        val zip = archives().single { it.endsWith(".zip") }
        // The second run drops old-3.zip, leaving the two new archives.
        assertEquals(listOf(tarGz.name, zip), archives())
        assertEquals(listOf("conf/settings/app.properties", "youtrack/entities.json", "youtrack/meta.json"), entries(File(folder, zip)))
    }

    @Test
    fun `d a running backup refuses a second one and the newest deletion, and stops without an archive`() {
        settings("""{"location": "${folder.path}", "filesToKeep": 0}""")
        val before = archives()
        // Holding the store's commit lock keeps the started backup in progress until the finally
        // block releases it.
        val lock = TestHost.host.store.commitLock
        lock.lock()
        try {
            asyncBackupBean.asyncBackup()
            while (!lock.hasQueuedThreads()) Thread.sleep(10) // the backup waits for the lock
            // While the first backup is blocked, a second start is refused with an exception.
            assertThrows(LocalizedLogicException::class.java) { asyncBackupBean.asyncBackup() }
            // The last name in sorted order is the newer archive from test c, and deleting it is
            // refused while a backup runs.
            val delete = TestHost.call("DELETE", "$BACKUPS/${before.last()}")
            assertEquals(400 to "Resources.cannot_delete_unfinished_backup", delete.status to delete.json["error"].asText())
            // Stopping sets the cancel flag, which the settings reply reports at once even though
            // the backup is still waiting.
            assertEquals(200, post("""{"backupStatus": {"stopBackup": true}}""").status)
            assertTrue(TestHost.json("GET", SETTINGS)["backupStatus"]["backupCancelled"].asBoolean())
        } finally {
            lock.unlock()
        }
        // Once the lock is free, the backup sees the cancel at its next check and ends without
        // leaving an archive.
        awaitBackup()
        assertEquals(before, archives())
        // The flag stays set until the next backup starts, so a repeated stop is answered with
        // already cancelled.
        val again = post("""{"backupStatus": {"stopBackup": true}}""")
        assertEquals(400 to "BackupStatus.backup_is_already_cancelled", again.status to again.json["error"].asText())
    }

    @Test
    fun `e archives are listed, read, downloaded through their signed link and deleted`() {
        settings("""{"location": "${folder.path}"}""")
        val listed = TestHost.json("GET", BACKUPS)
        // The listing is expected newest first by modification time.
        val names = folder.listFiles()!!.sortedByDescending { it.lastModified() }.map { it.name }
        assertEquals(names, listed.map { it["name"].asText() })
        assertEquals(403, TestHost.call("GET", BACKUPS, user = "guest").status)
        val first = listed[0]
        val file = File(folder, first["name"].asText())
        assertEquals(file.length(), TestHost.json("GET", "$BACKUPS/${file.name}")["size"].asLong())

        val link = first["link"].asText()
        // The link carries a sign parameter and is relative to the server root.
        val download = download("/$link")
        assertEquals(200, download.statusCode())
        assertArrayEquals(file.readBytes(), download.body())
        val sign = link.substringAfter("sign=")
        // No sign gives 400 and a changed sign 403. An encoded ../ or an unknown file gives 404,
        // even with a valid sign.
        assertEquals(400, download("/api/admin/backups/${file.name}").statusCode())
        assertEquals(403, download("/api/admin/backups/${file.name}?sign=x$sign").statusCode())
        assertEquals(404, download("/api/admin/backups/..%2F${file.name}?sign=$sign").statusCode())
        assertEquals(404, download("/api/admin/backups/none.zip?sign=$sign").statusCode())

        assertEquals(200, TestHost.call("DELETE", "$BACKUPS/${file.name}").status)
        assertFalse(file.exists())
        assertEquals(404, TestHost.call("GET", "$BACKUPS/${file.name}").status)
    }

    @Test
    fun `f a scheduled backup fails on the licence check, is stored and notifies readers only`() {
        val (reader, plain) = transactional {
            // Only backup-reader has ADMIN_READ_APP; backup-plain has no permissions.
            listOf(XdUser.new { login = "backup-reader"; permissions = "ADMIN_READ_APP" }, XdUser.new { login = "backup-plain" }).map { it.xdId }
        }
        val errors = transactional { XdDatabaseBackupConfig.get().errors.size() }
        val log = ByteArrayOutputStream()
        val err = System.err
        // Captures standard error, where the notifications and the warning about backup-plain are
        // expected to be logged. Autoflush pushes each line into the buffer as it is printed.
        System.setErr(PrintStream(log, true))
        try {
            // A cron for about 3 s from now, so the scheduled backup fires during the wait below.
            val time = LocalTime.now().plusSeconds(3)
            settings("""{"isOn": true, "cronExpression": "${time.second} ${time.minute} ${time.hour} * * ?",
                "notifiedUsers": [{"id": "$reader"}, {"id": "$plain"}]}""")
            val end = System.currentTimeMillis() + 15000
            // Waits up to 15 s for one more stored error, then 0.5 s more for the notifications to
            // be written.
            while (transactional { XdDatabaseBackupConfig.get().errors.size() } == errors && System.currentTimeMillis() < end) Thread.sleep(100)
            Thread.sleep(500)
        } finally {
            System.setErr(err)
            // The schedule is turned off again whatever happened, so it does not fire during later
            // tests.
            settings("""{"isOn": false, "cronExpression": "0 0 9 * * ?", "notifiedUsers": []}""")
        }
        val error = TestHost.json("GET", SETTINGS)["backupStatus"]["backupError"]
        assertEquals("AdministrativeTasks.Not_enough_disk_space_to_make_backup", error["errorMessage"].asText())
        val lines = log.toString().lines()
        assertTrue(lines.any { "Notification to backup-reader, case backup_status" in it && "Not_enough_disk_space" in it }, log.toString())
        // backup-plain is not notified; instead, the log says it lacks permissions.
        assertFalse(lines.any { "Notification to backup-plain" in it })
        assertTrue(lines.any { "User backup-plain is configured to receive database backup notification, but has no permissions" in it })
    }

    @Test
    fun `g client mistakes answer 400, a reference to another type 404, and nothing is stored`() {
        val before = TestHost.json("GET", SETTINGS)
        // Three bodies, each refused with 400: a blank cron, a non-number for filesToKeep, and
        // text that is not JSON.
        for (body in listOf("""{"filesToKeep": 5, "cronExpression": ""}""", """{"filesToKeep": "x"}""", "not json")) {
            assertEquals(400, post(body).status, body)
        }
        assertEquals(400, TestHost.call("POST", "/api/dataAnalysisItems", body = """{"type": "t"}""").status)
        // The settings' own id is used where a user is expected, which answers 404.
        assertEquals(404, post("""{"filesToKeep": 5, "notifiedUsers": [{"id": "${before["id"].asText()}"}]}""").status)
        val after = TestHost.json("GET", SETTINGS)
        // The refused requests left filesToKeep, the cron and the notified users unchanged.
        assertEquals(listOf("filesToKeep", "cronExpression", "notifiedUsers").map { before[it] }, listOf("filesToKeep", "cronExpression", "notifiedUsers").map { after[it] })
    }

    companion object {
        const val SETTINGS = "/api/admin/databaseBackup/settings"
        const val BACKUPS = "/api/admin/databaseBackup/backups"

        private val client = HttpClient.newHttpClient()

        /**
         * Sends no Authorization header, so only a valid signed link can succeed.
         */
        fun download(path: String): HttpResponse<ByteArray> =
            client.send(HttpRequest.newBuilder(URI("http://127.0.0.1:${TestHost.host.port}$path")).build(), HttpResponse.BodyHandlers.ofByteArray())
    }
}
