/*
 * Exposes a stored backup failure as a public REST entity, reading its message and timestamp from
 * XdDatabaseBackupError. Any caller may read it because isAccessible returns true.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupError

@RestPublic
class BackupError : DatabaseEntity() {
  override val xdEntity: XdDatabaseBackupError by entityDelegate()

  val errorMessage by string()
  /**
   * Nullable, so an error may come without a timestamp.
   */
  val date by long_nullable()

  protected override fun isAccessible(): Boolean = true
}
