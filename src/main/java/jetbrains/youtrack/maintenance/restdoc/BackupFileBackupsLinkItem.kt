/*
 * Returns a fixed HTML anchor to the backup files resource page, which BackupFileRelatedList adds
 * as its only list item.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileBackupsLinkItem : Function1<GapDocStringBuilder, Any?> {
  override fun invoke(builder: GapDocStringBuilder): Any? {
    return "<a href=\"resource-api-admin-databaseBackup-backups.xml\">Backup Files</a>"
  }
}
