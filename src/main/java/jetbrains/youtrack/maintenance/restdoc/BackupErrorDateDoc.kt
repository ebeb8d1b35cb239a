/*
 * Returns fixed text describing an error timestamp as UTC milliseconds since the epoch; the
 * builder argument is never read.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupErrorDateDoc : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "The timestamp in milliseconds indicating the moment when the error appeared. Stored as a unix timestamp at UTC."
  }
}
