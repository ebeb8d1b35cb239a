/*
 * A stateless function object; every call to invoke yields true.
 */
package jetbrains.youtrack.maintenance.restdoc

internal object TelemetryRestDocTotalTransactionsPrimaryFlag : () -> Boolean {
  override operator fun invoke(): Boolean {
    return true
  }
}
