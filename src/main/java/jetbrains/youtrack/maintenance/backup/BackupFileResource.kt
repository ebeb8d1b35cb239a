/*
 * REST handle for a single backup file that supports reading and deleting it. Deletion needs
 * application update-admin rights. It is refused while a backup runs and the target is the first
 * file the backup folder lists, which the code treats as the one still being written.
 */
package jetbrains.youtrack.maintenance.backup

import jetbrains.charisma.maintenance.backupFolder
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

class BackupFileResource(val file: BackupFile) : EntityGetter<Entity>, EntityRemover<Entity> {
    override fun doGet(): Entity? = file

    // Setting null deletes the backup file; any other value is rejected
    override fun doSet(value: Entity?): Entity? {
        // A null value is how the REST layer signals removal, so this branch is the delete path.
        if (value == null) {
            if(BackupStatus.INSTANCE.backupInProgress) {
                // Only the first listed file is protected; every other existing backup can be
                // deleted even during a run.
                val backups = backupFolder.listBackupFiles()
                val unfinishedBackup = backups.firstOrNull()
                if (unfinishedBackup != null && unfinishedBackup == file.file) throw LocalizedBadRequestException("Resources.cannot_delete_unfinished_backup")
            }
            // The boolean result of delete is ignored, so a file that cannot be removed still
            // returns null as if deleted.
            file.file.delete()
            return null
        }
        throw LocalizedBadRequestException("Resources.cant_edit_backup_file")
    }

    override fun assertDeleteAccess() {
        assertAccess(loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP))
    }
}
