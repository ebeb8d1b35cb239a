/*
 * Returns one fixed description string for the database background threads field, whatever builder
 * is passed in.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocDatabaseBackgroundThreadsDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "Number of database background threads."
  }
}
