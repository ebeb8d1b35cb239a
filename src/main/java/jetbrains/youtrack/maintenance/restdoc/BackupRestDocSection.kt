/*
 * Writes the BackupStatus doc section by calling two builder methods in order. First comes an
 * intro paragraph from BackupStatusIntroDoc, then a "Related Resources" chapter whose body
 * BackupStatusRelatedChapter fills.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object BackupRestDocSection : Function1<GapDocStringBuilder, Unit> {
	override fun invoke(it: GapDocStringBuilder) {
		it.p(
			BackupStatusIntroDoc
		)
		it.chapter(
			title = "Related Resources",
			body = BackupStatusRelatedChapter
		)
	}
}
