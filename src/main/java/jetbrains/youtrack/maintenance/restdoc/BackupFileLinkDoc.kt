/*
 * Returns fixed text describing the link to a backup file; builder goes unused.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileLinkDoc : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "The link to the backup file."
  }
}
