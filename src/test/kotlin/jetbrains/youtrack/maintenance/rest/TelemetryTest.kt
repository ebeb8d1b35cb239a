/*
 * Reads the admin telemetry endpoint as the default user and compares its fields with the
 * program's own state: the store folder, the transaction count, the uptime and the size of the
 * store on disk. A guest is refused, and hosted mode, switched on by a system property that is
 * cleared in a finally block, leaves the server-only fields null.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.maintenance.MaintenanceUtil
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TelemetryTest {
    @Test
    fun `root reads telemetry computed from the running program`() {
        val first = TestHost.json("GET", "/api/admin/telemetry")
        assertEquals(TestHost.storeFolder.path, first["databaseLocation"].asText())
        assertTrue(first["onlineUsers"]["users"].asInt() >= 1)
        // Creating a user commits a transaction, so the second read has a higher count. The sleep
        // of over a second makes the uptime text differ.
        transactional { XdUser.new { login = "telemetry-${System.nanoTime()}" } }
        Thread.sleep(1100)
        val second = TestHost.json("GET", "/api/admin/telemetry")
        assertTrue(second["totalTransactions"].asLong() > first["totalTransactions"].asLong())
        assertNotEquals(first["uptime"].asText(), second["uptime"].asText())
        // The expected size is the sum of all files under the store folder, formatted the same way
        // as the endpoint formats it.
        val storeSize = TestHost.storeFolder.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        assertEquals(MaintenanceUtil.formatDiskSpace(storeSize), second["databaseSize"].asText())
    }

    @Test
    fun `guest is refused`() {
        assertEquals(403, TestHost.call("GET", "/api/admin/telemetry", user = null).status)
    }

    @Test
    fun `hosted mode hides the server-only fields`() {
        System.setProperty("jetbrains.youtrack.hosted", "true")
        try {
            val telemetry = TestHost.json("GET", "/api/admin/telemetry")
            assertTrue(telemetry["databaseLocation"].isNull && telemetry["availableMemory"].isNull)
        } finally {
            System.clearProperty("jetbrains.youtrack.hosted")
        }
    }
}
