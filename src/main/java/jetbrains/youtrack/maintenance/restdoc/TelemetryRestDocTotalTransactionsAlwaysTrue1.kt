package jetbrains.youtrack.maintenance.restdoc

/**
 * Has no inputs and returns true on every invocation.
 */
internal object TelemetryRestDocTotalTransactionsAlwaysTrue1 : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
