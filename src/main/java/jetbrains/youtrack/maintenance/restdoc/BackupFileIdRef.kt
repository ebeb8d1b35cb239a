package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupFile

/**
 * Reads the id of a BackupFile
 */
internal object BackupFileIdRef {
  /**
   * The cast throws when the receiver is null or not a BackupFile.
   */
  fun `get`(receiver: Any?): Any? = ((receiver) as BackupFile).id
}
