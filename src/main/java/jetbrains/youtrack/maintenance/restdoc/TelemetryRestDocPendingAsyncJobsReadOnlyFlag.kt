package jetbrains.youtrack.maintenance.restdoc

/**
 * Mirrors the primary flag and is constantly true without inputs.
 */
internal object TelemetryRestDocPendingAsyncJobsReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
