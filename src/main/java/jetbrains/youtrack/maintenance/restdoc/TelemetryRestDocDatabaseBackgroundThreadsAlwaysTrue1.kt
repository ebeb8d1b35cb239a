package jetbrains.youtrack.maintenance.restdoc

/**
 * Takes nothing and returns true, so callers never see false.
 */
internal object TelemetryRestDocDatabaseBackgroundThreadsAlwaysTrue1 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
