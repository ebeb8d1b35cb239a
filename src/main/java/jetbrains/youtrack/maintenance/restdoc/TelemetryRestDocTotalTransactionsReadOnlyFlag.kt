package jetbrains.youtrack.maintenance.restdoc

/**
 * Matches the primary flag and is constantly true with no inputs.
 */
internal object TelemetryRestDocTotalTransactionsReadOnlyFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
