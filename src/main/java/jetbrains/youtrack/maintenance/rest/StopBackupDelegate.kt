/*
 * Write-only boolean on BackupStatus: setting it to true cancels the running backup, and reading
 * it always returns false.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.metadata.PropertyDelegate

import kotlin.reflect.KProperty

class StopBackupDelegate : PropertyDelegate<BackupStatus, Boolean>() {
    override fun getValue(thisRef: BackupStatus, property: KProperty<*>): Boolean = false

    override fun setValue(thisRef: BackupStatus, property: KProperty<*>, value: Boolean) {
        // Setting false does nothing. Setting true fails with 400 if the backup is already
        // cancelled, and then if no backup is in progress.
        if (value) {
            if (backupBean.isCancelled) {
                throw BadRequestException("BackupStatus.backup_is_already_cancelled")
            }
            if (!thisRef.backupInProgress) {
                throw BadRequestException("BackupStatus.backup_is_not_in_progress")
            }
            backupBean.cancelBackup()
        }
    }
}
