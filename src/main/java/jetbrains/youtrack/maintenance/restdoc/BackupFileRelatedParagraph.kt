/*
 * Returns fixed introductory text that BackupFileRelatedChapter writes before its resource list;
 * the builder parameter is unused.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileRelatedParagraph : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "Below you can find the list of resources that let you work with this entity."
  }
}
