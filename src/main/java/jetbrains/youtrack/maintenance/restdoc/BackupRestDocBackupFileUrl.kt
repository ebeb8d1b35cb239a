/*
 * Returns a fixed sample URI for one backup archive, with the fields requested in its query.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupRestDocBackupFileUrl : () -> String {
    override operator fun invoke(): String = "https://example.youtrack.cloud/api/admin/databaseBackup/backups/2019-02-09-19-03-45.tar.gz?fields=creationDate,file,error,link,name,size,id"
}
