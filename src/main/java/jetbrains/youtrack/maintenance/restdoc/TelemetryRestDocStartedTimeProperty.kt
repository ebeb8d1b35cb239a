package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal object TelemetryRestDocStartedTimeProperty: (Any?) -> (Any?) {
  override operator fun invoke(entity: Any?): Any? {
    // The cast throws on null or non-Telemetry input, so nothing is returned for those.
    val e: Telemetry = (entity as Telemetry)
    return e.startedTime
  }
}
