/*
 * Watches changes to the stored backup configuration. When the cron expression of an existing
 * configuration changes, it writes a security log entry and asks the scheduling bean to reschedule
 * backups.
 */
package jetbrains.youtrack.maintenance.backup

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.XdDatabaseBackupConfig
import jetbrains.youtrack.persistent.listeners.GlobalXdListener

import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Service

@Service
class DatabaseBackupConfigCronListener : GlobalXdListener<XdDatabaseBackupConfig>() {

  companion object : KSecurityLogging()

  /**
   * Looked up by bean name on every access rather than injected, so the scheduler is resolved only
   * when a change occurs.
   */
  private val backupScheduling: BackupDatabaseScheduling
    get() = ServiceLocator.getBean("backupDatabaseScheduling") as BackupDatabaseScheduling

  override fun updatedSync(old: XdDatabaseBackupConfig, current: XdDatabaseBackupConfig) {
    // Newly created configurations are skipped, so only edits to an existing record trigger
    // rescheduling.
    if (!current.isNew && old.hasChanges(XdDatabaseBackupConfig::cronExpression)) {
      securityLogger.info { "Backup cron expression changed to: ${current.cronExpression}" }
      backupScheduling.reschedule()
    }
  }
}
