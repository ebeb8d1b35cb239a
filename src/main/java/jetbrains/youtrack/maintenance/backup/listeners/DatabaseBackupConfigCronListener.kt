/*
 * Reschedules the backup job when the cron expression of an existing backup config changes,
 * logging the new schedule to the security log. The scheduler bean is looked up by name from the
 * ServiceLocator on every access, not injected once.
 */
package jetbrains.youtrack.maintenance.backup.listeners

import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.maintenance.scheduling.BackupDatabaseScheduling
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service
class DatabaseBackupConfigCronListener : SelfRegisteredXdListener<XdDatabaseBackupConfig>() {
    companion object : KSecurityLogging()

    private val backupScheduling: BackupDatabaseScheduling
        get() = ServiceLocator.getBean("backupDatabaseScheduling") as BackupDatabaseScheduling

    override fun updatedSync(old: XdDatabaseBackupConfig, current: XdDatabaseBackupConfig) {
        // Newly created configs are skipped; hasChanges on the old entity checks whether
        // cronExpression was modified in this transaction.
        if (!current.isNew && old.hasChanges(XdDatabaseBackupConfig::cronExpression)) {
            securityLogger.info { "Backup schedule changed to: ${current.cronExpression}" }
            backupScheduling.reschedule()
        }
    }
}
