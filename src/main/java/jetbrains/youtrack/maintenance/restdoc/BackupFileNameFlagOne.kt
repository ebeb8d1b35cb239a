/*
 * Supplies a constant true through Function0, with no state or inputs.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object BackupFileNameFlagOne : Function0<Boolean> {
  override fun invoke(): Boolean {
    return true
  }
}
