/*
 * Wraps a backup archive on disk as a REST entity. It records the file's name, size and
 * modification time when built, along with a signed download link for the logged-in user.
 * Identity, equality and hash all depend only on the file name, and reading it requires
 * ADMIN_READ_APP.
 */
package jetbrains.youtrack.maintenance.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.misc.SignatureDuration
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.security.entitySigningService
import java.io.File

@RestPublic
class BackupFile(
  @get:JsonIgnore val file: File,
  @param:RestInternal val error: String?
) : Entity() {

  val name: String = file.name
  /**
   * Size and date are read once at construction, so later changes to the file are not reflected.
   */
  val size: Long = file.length()
  val creationDate: Long = file.lastModified()
  val link: String

  /**
   * The link targets BackupFileResource's admin/backups/{file} route. getBackup parses the sign
   * parameter back into the user the link was issued for.
   */
  init {
    link = "api/admin/backups/${file.name}?sign=${
      entitySigningService.newSign(loggedInUser, XdDatabaseBackupConfig.get(), SignatureDuration.WEB)
    }"
  }

  override val id: String
    get() = file.name

  /**
   * Compares by name only, consistent with id and hashCode.
   */
  override fun equals(other: Any?): Boolean {
    when (other) {
      is BackupFile -> return name == other.name
      else -> return false
    }
  }

  override fun hashCode(): Int = name.hashCode()

  override fun isAccessible(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
}
