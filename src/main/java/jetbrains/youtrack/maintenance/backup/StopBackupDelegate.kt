/*
 * Write-only boolean property used to stop a running backup. Reads always return false. Writing
 * true cancels the backup or throws if it is already cancelled or not running, and writing false
 * does nothing.
 */
package jetbrains.youtrack.maintenance.backup

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.metadata.PropertyDelegate

import kotlin.reflect.KProperty

class StopBackupDelegate : PropertyDelegate<BackupStatus, Boolean>() {
  override fun getValue(thisRef: BackupStatus, property: KProperty<*>): Boolean {
    return false
  }

  override fun setValue(thisRef: BackupStatus, property: KProperty<*>, value: Boolean) {
    if (value) {
      when {
        // The already-cancelled check comes first, so a cancelled backup reports that error even
        // while still marked in progress.
        backupBean.isCancelled -> throw BadRequestException("BackupStatus.backup_is_already_cancelled")
        !thisRef.backupInProgress -> throw BadRequestException("BackupStatus.backup_is_not_in_progress")
        else ->  backupBean.cancelBackup()
      }
    }
  }
}
