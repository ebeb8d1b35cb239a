/*
 * Supplies fixed HTML doc text for the backupInProgress flag and ignores the builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupInProgressDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"If <code>true</code>, the backup is currently running. Otherwise, <code>false</code>"
}
