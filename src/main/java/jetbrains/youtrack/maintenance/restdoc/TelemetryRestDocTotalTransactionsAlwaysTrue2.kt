package jetbrains.youtrack.maintenance.restdoc

/**
 * Matches the first flag and is constantly true with no inputs.
 */
internal object TelemetryRestDocTotalTransactionsAlwaysTrue2 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
