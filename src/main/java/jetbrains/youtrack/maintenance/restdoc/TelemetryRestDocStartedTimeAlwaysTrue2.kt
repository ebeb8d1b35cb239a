package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as the first flag: no inputs, and the result is always true.
 */
internal object TelemetryRestDocStartedTimeAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
