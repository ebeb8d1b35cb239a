/*
 * Builds the backup file entity page by first writing the BackupFileChapterParagraph text, then a
 * "Related Resources" chapter whose content BackupFileRelatedChapter fills.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object BackupFileDoc : Function1<GapDocStringBuilder, Unit> {
  override fun invoke(builder: GapDocStringBuilder) {
    builder.p(BackupFileChapterParagraph)
    builder.chapter(null, "Related Resources", BackupFileRelatedChapter)
  }
}
