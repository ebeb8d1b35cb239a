package jetbrains.youtrack.maintenance.restdoc

/**
 * Mirrors the first flag and is constantly true without inputs.
 */
internal object TelemetryRestDocPendingAsyncJobsAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
