/*
 * An internal singleton callable as () -> Boolean; invoke returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocBlobStringsCacheHitRatePrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
