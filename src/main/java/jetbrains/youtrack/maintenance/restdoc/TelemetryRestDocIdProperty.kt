/*
 * Reads the Telemetry ID; a null or non-Telemetry entity makes the cast throw.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal object TelemetryRestDocIdProperty: (Any?) -> (Any?) {
  override operator fun invoke(entity: Any?): Any? {
    return (entity as Telemetry).id
  }
}
