/*
 * Reads the blob strings cache hit rate from the entity; a null or non-Telemetry entity makes the
 * cast throw.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal object TelemetryRestDocBlobStringsCacheHitRateProperty: (Any?) -> (Any?) {
  override operator fun invoke(entity: Any?): Any? {
    return (entity as Telemetry).blobStringsCacheHitRate
  }
}
