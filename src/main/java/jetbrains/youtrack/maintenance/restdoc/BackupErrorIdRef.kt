package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupError

/**
 * Reads the id of a BackupError
 */
internal object BackupErrorIdRef {
  /**
   * The cast throws when the receiver is null or not a BackupError.
   */
  fun `get`(receiver: Any?): Any? = ((receiver) as BackupError).id
}
