package jetbrains.youtrack.maintenance.restdoc

/**
 * Duplicates the primary flag and returns true on every call.
 */
internal object TelemetryRestDocDatabaseQueriesCacheHitRateReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
