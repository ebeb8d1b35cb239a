/*
 * Returns a fixed one-sentence error description text; the passed builder is never read.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupErrorDescriptionDoc : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "Description of the error."
  }
}
