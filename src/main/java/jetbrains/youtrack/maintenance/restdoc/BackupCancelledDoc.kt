/*
 * Supplies fixed HTML doc text for the backupCancelled flag, ignoring the builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupCancelledDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"If <code>true</code>, the last back up operation was cancelled. Otherwise, <code>false</code>."
}
