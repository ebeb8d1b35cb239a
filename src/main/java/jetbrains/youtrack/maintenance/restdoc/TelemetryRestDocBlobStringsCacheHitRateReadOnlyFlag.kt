package jetbrains.youtrack.maintenance.restdoc

/**
 * Same constant result as the primary flag: true every time.
 */
internal object TelemetryRestDocBlobStringsCacheHitRateReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
