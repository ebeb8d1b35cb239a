/*
 * Runs the free-space job in a transaction and checks that it resets timeToExhaustDisk from 5 to 0
 * and records a free-space sample. The banner stays empty with the real free space but turns into
 * a warning key once a 400,000,000-byte sample is added.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.TestHost
import jetbrains.youtrack.maintenance.scheduling.FreeDiskSpaceSamples
import jetbrains.youtrack.maintenance.scheduling.VerifyUsableSpaceScheduling
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class VerifyUsableSpaceTest {
    @Test
    fun `VerifyUsableSpaceScheduling samples the free space and its banner warns of a low disk`() {
        val job = TestHost.host.context.getBean(VerifyUsableSpaceScheduling::class.java)
        val samples = TestHost.host.context.getBean(FreeDiskSpaceSamples::class.java)
        transactional { XdDatabaseBackupConfig.get().timeToExhaustDisk = 5 }
        transactional { job.execute() }
        assertEquals(0L, transactional { XdDatabaseBackupConfig.get().timeToExhaustDisk })
        // Both values are compared in whole millions of bytes so that small changes between the
        // two reads do not fail the test.
        assertEquals(TestHost.storeFolder.usableSpace / 1_000_000, samples.latestSample!!.second / 1_000_000)
        assertEquals(null, job.renderBanner())
        samples.addSample(400_000_000)
        assertEquals("There_is_not_enough_space_on_the_disk_containing_the_database", job.renderBanner())
    }
}
