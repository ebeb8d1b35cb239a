/*
 * Per-file REST resource for one entry of the backups list. Reading returns the wrapped
 * BackupFile. Setting null deletes the archive from disk, and any other value is refused with a
 * bad-request error. Deleting needs admin update permission, which assertDeleteAccess checks.
 */
package jetbrains.youtrack.maintenance.backup.rest

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

class BackupFileResource(val file: BackupFile) : EntityGetter<Entity?>, EntityRemover<Entity?> {
    override fun doGet(): Entity? = file

    /**
     * While a backup is running, the first file in the folder listing is taken as the one still
     * being written, and deleting it is refused. Files.delete throws if the file is already gone.
     */
    fun doSet(value: Entity?): Entity? {
        when (value) {
            null -> {
                if (BackupStatus.INSTANCE.backupInProgress) {
                    val backups = jetbrains.youtrack.maintenance.backupFolder.listBackupFiles();
                    val unfinishedBackup = backups.firstOrNull()
                    if (unfinishedBackup == file.file) {
                        throw LocalizedBadRequestException("Resources.cannot_delete_unfinished_backup")
                    }
                }
                java.nio.file.Files.delete(file.file.toPath())
                return null;
            }
            else -> {
                throw LocalizedBadRequestException("Resources.cant_edit_backup_file")
            }
        }
    }

    override fun assertDeleteAccess() {
        loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP).assertAccess()
    }
}
