package jetbrains.youtrack.maintenance.restdoc

/**
 * Same constant result as the first flag: true every time.
 */
internal object TelemetryRestDocBlobStringsCacheHitRateAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
