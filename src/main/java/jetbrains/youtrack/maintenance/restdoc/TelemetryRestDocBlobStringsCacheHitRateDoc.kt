/*
 * Returns the same fixed description string for the blob strings cache hit rate field on every
 * call.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TelemetryRestDocBlobStringsCacheHitRateDoc : (GapDocStringBuilder) -> Any {
  override operator fun invoke(it: GapDocStringBuilder): Any {
    return "Blobs cache hit rate."
  }
}
