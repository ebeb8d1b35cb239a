/*
 * Adds exactly one list item to the builder, with its text taken from BackupStatusRelatedLinkDoc.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object BackupStatusRelatedList : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(it: GapDocStringBuilder) {
		it.li(BackupStatusRelatedLinkDoc)
	}
}
