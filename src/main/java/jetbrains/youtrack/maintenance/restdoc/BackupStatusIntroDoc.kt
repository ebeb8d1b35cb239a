/*
 * Supplies the fixed intro sentence that BackupRestDocSection writes as its first paragraph;
 * ignores the builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupStatusIntroDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"Represents the current status of the backup process."
}
