package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupError

/**
 * Reads the date of a BackupError
 */
internal object BackupErrorDateRef {
  /**
   * The cast throws when the receiver is null or not a BackupError.
   */
  fun `get`(receiver: Any?): Any? = ((receiver) as BackupError).date
}
