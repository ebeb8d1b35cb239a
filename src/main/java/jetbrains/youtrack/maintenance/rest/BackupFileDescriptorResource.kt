/*
 * Serves GET and DELETE for one BackupFile through the EntityGetter and EntityRemover defaults.
 * doSet treats a null value as a removal and deletes the file from disk, but rejects any non-null
 * value because backup files cannot be edited. A running backup's unfinished file cannot be
 * deleted, and deletion requires ADMIN_UPDATE_APP.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.maintenance.backupFolder
import java.nio.file.Files
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

class BackupFileDescriptorResource(val file: BackupFile) : EntityGetter<Entity>, EntityRemover<Entity> {

  @GET
  @Produces("application/json")
  override fun getEntity() = super<EntityGetter>.getEntity()

  override fun doGet(): Entity? = file

  @DELETE
  @Produces("application/json")
  override fun delete(): Response = super<EntityRemover>.delete()

  override fun doSet(value: Entity?): Entity? {
    if (value == null) {
      // While a backup runs, the first file the folder lists is taken to be the unfinished one.
      // For example, if the listing is [new.tar.gz, old.tar.gz] and this resource wraps
      // new.tar.gz, the request fails with a bad-request error.
      if (BackupStatus.INSTANCE.backupInProgress) {
        val backups = backupFolder.listBackupFiles()
        val unfinishedBackup = backups.firstOrNull()
        if (unfinishedBackup != null && unfinishedBackup == file.file) {
          throw LocalizedBadRequestException("Resources.cannot_delete_unfinished_backup")
        }
      }
      // Files.delete throws if the file no longer exists.
      Files.delete(file.file.toPath())
      return null
    } else {
      throw LocalizedBadRequestException("Resources.cant_edit_backup_file")
    }
  }

  override fun doDelete(): Entity? {
    return super.doDelete()
  }

  /**
   * Deleting requires update permission, while reading relies on the getter's default check.
   */
  override fun assertDeleteAccess() {
    val canDelete = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    assertAccess(canDelete)
  }

  override fun assertCanAccess() {
    super<EntityGetter>.assertCanAccess()
  }
}
