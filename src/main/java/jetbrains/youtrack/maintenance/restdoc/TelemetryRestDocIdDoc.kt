/*
 * Returns the same fixed description string for the Telemetry ID field on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocIdDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "The ID of the Telemetry."
  }
}
