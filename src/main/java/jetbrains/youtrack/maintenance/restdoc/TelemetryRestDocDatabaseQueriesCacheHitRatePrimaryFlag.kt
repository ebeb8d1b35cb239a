/*
 * A singleton whose operator invoke takes nothing and returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocDatabaseQueriesCacheHitRatePrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
