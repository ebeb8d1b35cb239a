/*
 * Supplies a fixed HTML anchor to the backup status resource page as list item text. Ignores the
 * builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupStatusRelatedLinkDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"<a href=\"resource-api-admin-databaseBackup-settings-backupStatus.xml\">Backup Status</a>"
}
