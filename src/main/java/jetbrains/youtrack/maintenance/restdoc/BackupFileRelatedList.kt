/*
 * Adds exactly one list item, whose content BackupFileBackupsLinkItem supplies, to the builder it
 * receives.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object BackupFileRelatedList : Function1<GapDocStringBuilder, Unit> {
  override fun invoke(builder: GapDocStringBuilder) {
    builder.li(BackupFileBackupsLinkItem)
  }
}
