/*
 * Keeps the backupBean in step with edits to the backup config entity, writing each change to the
 * security log. Both checks compare the old and current entity and act only on a real difference.
 * The location check is further limited to non-hosted instances.
 */
package jetbrains.youtrack.maintenance.backup.listeners

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.maintenance.rest.backupBean
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import org.springframework.stereotype.Service

@Service
open class DatabaseBackupConfigChangeListener : SelfRegisteredXdListener<XdDatabaseBackupConfig>() {
    companion object: KSecurityLogging()

    override fun updatedSync(old: XdDatabaseBackupConfig, current: XdDatabaseBackupConfig) {
        /**
         * On hosted instances location edits are ignored here.
         */
        if (!ConfigurationUtil.isYoutrackHosted() && old.backupLocation != current.backupLocation) {
            // The resolved, created folder path is used instead of the raw stored string, matching
            // what start() gives the bean.
            val backupLocation = backupFolder.rootBackupFolder.absolutePath
            securityLogger.info("Backup path changed to: $backupLocation")
            backupBean.backupPath = backupLocation
        }
        if (old.zipArhive != current.zipArhive) {
            securityLogger.info("Backup archive format changed to: ${if (current.zipArhive) "zip" else "tar.gz"}")
            // The bean's format is switched, so later backups use the new extension.
            backupBean.backupToZip = current.zipArhive
        }
    }
}
