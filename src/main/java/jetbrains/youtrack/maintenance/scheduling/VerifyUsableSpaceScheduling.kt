/*
 * Every minute, except when hosted or in test mode, samples the entity store's usable space and
 * estimates the time left until the disk fills. The estimate goes into the backup config, and
 * renderBanner warns from the latest sample.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.isReadonly
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.config.SystemEventsBannerProvider
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.maintenance.Localization
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.scheduling.LocalCronScheduling

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class VerifyUsableSpaceScheduling : LocalCronScheduling(), SystemEventsBannerProvider {

    @Autowired
    private lateinit var persistentEntityStore: PersistentEntityStore
    @Autowired
    private lateinit var freeDiskSpaceSamples: FreeDiskSpaceSamples

    override val cron: String = "0 * * * * ?"

    override fun shouldSchedule(): Boolean {
        return !ConfigurationUtil.isYoutrackHosted && !ConfigurationUtil.isTestMode
    }

    override fun execute() {
        if (isReadonly()) {
            return
        }

        // This is reset on every writable run, so an old estimate does not linger once space
        // recovers or the projection exceeds a day.
        dbBackupConfig.timeToExhaustDisk = 0

        val freeSpace = persistentEntityStore.usableSpace

        // No estimate is made unless free space is under 1,000,000,000 bytes.
        if (freeSpace < 1_000_000_000) {
            val latestSample = freeDiskSpaceSamples.latestSample
            if (latestSample != null) {
                val latestFreeSpace = latestSample.second
                // Requiring a drop keeps the divisor positive and skips growth or no change.
                if (latestFreeSpace > freeSpace) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // linear extrapolation of disk usage since the latest sample
                    val timeToExhaustDisk = (currentTimeMillis - latestSample.first).toDouble() * freeSpace / (latestFreeSpace - freeSpace)
                    // For example, a previous sample taken 60,000 ms ago at 900,000,000 bytes, now
                    // 800,000,000, gives 60,000 × 800,000,000 / 100,000,000 = 480,000 ms, which is
                    // under the one-day cap and so is stored.
                    if (timeToExhaustDisk < 86_400_000.0) {
                        dbBackupConfig.timeToExhaustDisk = timeToExhaustDisk.toLong()
                    }
                }
            }
        }

        // The sample is added after the estimate, so latestSample above holds the previous run's
        // reading.
        freeDiskSpaceSamples.addSample(freeSpace)
    }

    override fun renderBanner(): String? {
        var message: String? = null
        val latestSample = freeDiskSpaceSamples.latestSample
        // A warning is shown when the last recorded free space is below 500,000,000 bytes; before
        // any sample exists there is no banner.
        if (latestSample != null && latestSample.second < 500000000L) {
            message = Localization.notEnoughDiskSpaceForDatabase()
        }
        return message
    }

    private val dbBackupConfig: XdDatabaseBackupConfig get() = XdDatabaseBackupConfig.get()
}
