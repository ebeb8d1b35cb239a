/*
 * Supplies the fixed doc text for the BackupStatus id and ignores the builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupStatusIdDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) = "The ID of the BackupStatus."
}
