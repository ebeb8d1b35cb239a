/*
 * Supplies fixed doc text for creationDate, joined from two literals, and ignores the builder. It
 * describes the value as milliseconds.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileCreationDateDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"The timestamp in milliseconds indicating the moment when the backup file was created. " +
			"Stored as a unix timestamp at UTC."
}
