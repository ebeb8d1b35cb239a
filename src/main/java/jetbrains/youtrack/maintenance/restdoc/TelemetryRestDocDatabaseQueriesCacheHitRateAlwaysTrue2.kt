package jetbrains.youtrack.maintenance.restdoc

/**
 * Duplicates the first flag and returns true on every call.
 */
internal object TelemetryRestDocDatabaseQueriesCacheHitRateAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
