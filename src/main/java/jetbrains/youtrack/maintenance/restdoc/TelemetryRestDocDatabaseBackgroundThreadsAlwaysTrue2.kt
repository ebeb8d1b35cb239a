package jetbrains.youtrack.maintenance.restdoc

/**
 * Identical to the first flag: every invocation yields true.
 */
internal object TelemetryRestDocDatabaseBackgroundThreadsAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
