/*
 * Returns fixed text describing the name of a backup file; builder goes unused.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileNameDoc : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "Name of the backup file."
  }
}
