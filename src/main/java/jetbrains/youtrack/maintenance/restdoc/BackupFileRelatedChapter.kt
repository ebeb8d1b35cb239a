/*
 * Fills the "Related Resources" chapter with an introductory paragraph from
 * BackupFileRelatedParagraph, then a list built by BackupFileRelatedList, passing null for both
 * leading list arguments.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object BackupFileRelatedChapter : Function1<GapDocStringBuilder, Unit> {
  override fun invoke(builder: GapDocStringBuilder) {
    builder.p(BackupFileRelatedParagraph)
    builder.list(null, null, BackupFileRelatedList)
  }
}
