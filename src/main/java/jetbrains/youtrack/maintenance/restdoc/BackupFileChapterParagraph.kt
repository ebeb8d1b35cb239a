/*
 * Supplies the one-sentence text that BackupFileDoc writes as its opening paragraph; the builder
 * argument goes unused.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * The general description of the entity
 */
internal object BackupFileChapterParagraph : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "Represents the backup file."
  }
}
