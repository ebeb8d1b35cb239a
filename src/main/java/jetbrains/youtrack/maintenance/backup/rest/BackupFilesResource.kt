/*
 * Serves the list of backup archives at admin/databaseBackup/backups. Each file in the backup
 * folder becomes a BackupFile that carries any error recorded for it in the backup config. Each
 * element is handed to a BackupFileResource for reading and deleting.
 */
package jetbrains.youtrack.maintenance.backup.rest

import javax.ws.rs.Path

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.maintenance.backup.listeners.XdDatabaseBackupConfig

@RestPublic
@Path("admin/databaseBackup/backups")
class BackupFilesResource : SequenceGetter<BackupFile> {
    override fun getAll(): Sequence<BackupFile> {
        // Listing needs admin update permission, which is stricter than the read permission each
        // BackupFile checks on its own.
        loggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP).assertAccess()
        return jetbrains.youtrack.maintenance.backupFolder.listBackupFiles()
                .map { BackupFile(it, XdDatabaseBackupConfig.get().getErrorForBackupFile(it)) }
                .asSequence()
    }

    override fun getElementResource(element: BackupFile): Any = BackupFileResource(element)
}
