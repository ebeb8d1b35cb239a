package jetbrains.youtrack.maintenance.restdoc

/**
 * Has no parameters and cannot return false on any call.
 */
internal object TelemetryRestDocBlobStringsCacheHitRateAlwaysTrue1 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
