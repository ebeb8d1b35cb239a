/*
 * An internal function object with no state, returning true per call.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocDatabaseBackgroundThreadsPrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
