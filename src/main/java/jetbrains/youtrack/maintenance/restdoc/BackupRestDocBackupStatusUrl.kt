/*
 * Returns a fixed sample URI for reading backup status, with nested fields requested in its query.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupRestDocBackupStatusUrl : () -> String {
    override operator fun invoke(): String = "https://example.com/youtrack/api/admin/databaseBackup/settings/backupStatus?fields=backupCancelled,backupError(date,errorMessage),backupInProgress,stopBackup"
}
