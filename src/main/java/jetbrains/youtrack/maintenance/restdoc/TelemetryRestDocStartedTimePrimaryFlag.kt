/*
 * An internal singleton; calling it returns true, with no inputs read.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocStartedTimePrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
