/*
 * Returns one fixed description string for the cached results count field, whatever builder is
 * passed in.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocCachedResultsCountInDBQueriesCacheDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "Size of the database queries cache."
  }
}
