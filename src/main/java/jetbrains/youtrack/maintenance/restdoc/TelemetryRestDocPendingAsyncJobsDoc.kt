/*
 * Returns the same fixed description string for the pending asynchronous jobs count on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocPendingAsyncJobsDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "Number of pending asynchronous jobs."
  }
}
