package jetbrains.youtrack.maintenance.restdoc

/**
 * Identical to the primary flag: every invocation yields true.
 */
internal object TelemetryRestDocDatabaseBackgroundThreadsReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
