package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.BackupError

/**
 * Reads the errorMessage of a BackupError
 */
internal object BackupErrorMessageRef {
  /**
   * The cast throws when the receiver is null or not a BackupError.
   */
  fun `get`(receiver: Any?): Any? = ((receiver) as BackupError).errorMessage
}
