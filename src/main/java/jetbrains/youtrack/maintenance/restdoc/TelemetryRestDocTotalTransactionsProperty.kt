/*
 * Reads the total transactions count; a null or non-Telemetry entity makes the cast throw.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal object TelemetryRestDocTotalTransactionsProperty: (Any?) -> (Any?) {
  override operator fun invoke(entity: Any?): Any? {
    return (entity as Telemetry).totalTransactions
  }
}
