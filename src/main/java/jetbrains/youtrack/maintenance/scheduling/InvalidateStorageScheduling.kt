/*
 * Once an hour, outside test mode, asks the license checker for its disk space value and
 * invalidates DiskSpaceManagement unless that value equals Integer.MAX_VALUE.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.DiskSpaceManagement
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.license.getCharismaLicenseChecker
import jetbrains.youtrack.scheduling.LocalCronScheduling

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class InvalidateStorageScheduling : LocalCronScheduling() {

    @Autowired
    private lateinit var diskSpaceManagement: DiskSpaceManagement

    // once an hour
    override val cron: String = "0 0 * * * ?"

    override fun execute() {
        if (!ConfigurationUtil.isTestMode) {
            // The static getDiskSpace call runs while holding the monitor of the checker instance,
            // so it is serialized with other code that locks the same object.
            val diskSpace = synchronized(getCharismaLicenseChecker()) {
                CharismaLicenseChecker.getDiskSpace()
            }
            // Only the Integer.MAX_VALUE result skips invalidation; any other value, zero
            // included, triggers it.
            if (diskSpace != Integer.MAX_VALUE) {
                diskSpaceManagement.invalidate()
            }
        }
    }
}
