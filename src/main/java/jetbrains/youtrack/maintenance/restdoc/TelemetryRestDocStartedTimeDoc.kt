/*
 * Returns one fixed description for the start time field, telling clients the value is a
 * millisecond Unix timestamp in UTC.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocStartedTimeDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "The timestamp in milliseconds indicating the moment when YouTrack was started. Stored as a unix timestamp at UTC."
  }
}
