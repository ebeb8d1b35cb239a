/*
 * Serves the list of database backup files: each file in the backup folder is paired with whatever
 * error the backup config records for it. Each element is served through a
 * BackupFileDescriptorResource.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.Path

import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig

@Path("admin/databaseBackup/backups")
@RestPublic
class BackupFilesResource : SequenceGetter<BackupFile> {

    override fun getElementResource(element: BackupFile): Any {
        return BackupFileDescriptorResource(element)
    }

    override fun getAll(): Sequence<BackupFile> {
        // Only users with admin update permission get the listing, not those with read access
        // alone. The check runs before the backup folder is read.
        assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP))
        return backupFolder.listBackupFiles().map { file ->
            BackupFile(file, XdDatabaseBackupConfig.get().getErrorForBackupFile(file))
        }.asSequence()
    }
}
