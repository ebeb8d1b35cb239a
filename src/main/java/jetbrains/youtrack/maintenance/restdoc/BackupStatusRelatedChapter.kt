/*
 * Fills the Related Resources chapter in two steps. It writes the shared intro paragraph from
 * RelatedResourcesIntroDoc, then a list whose items BackupStatusRelatedList adds.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object BackupStatusRelatedChapter : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(it: GapDocStringBuilder) {
		it.p(
			RelatedResourcesIntroDoc
		)
		it.list(body = BackupStatusRelatedList)
	}
}
