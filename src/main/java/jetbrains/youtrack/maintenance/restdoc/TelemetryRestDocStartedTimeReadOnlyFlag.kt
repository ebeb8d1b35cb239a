package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as the primary flag: no inputs, and the result is always true.
 */
internal object TelemetryRestDocStartedTimeReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
