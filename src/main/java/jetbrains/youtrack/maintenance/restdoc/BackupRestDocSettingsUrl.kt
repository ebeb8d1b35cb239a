/*
 * Returns a fixed sample URI for reading backup settings. Its query requests nested backup status
 * and notified-user fields and is joined from two string literals.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupRestDocSettingsUrl : () -> String {
    override operator fun invoke(): String = "https://example.youtrack.cloud/api/admin/databaseBackup/settings?fields=archiveFormat,availableDiskSpace," +
        "backupStatus(backupCancelled,backupError(date,errorMessage),backupInProgress,stopBackup),isOn,location,cronExpression,filesToKeep,notifiedUsers(login,name,id)"
}
