/*
 * Returns the same fixed description string for the database queries cache hit rate on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocDatabaseQueriesCacheHitRateDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "Queries cache hit rate."
  }
}
