/*
 * Supplies the fixed sentence that opens a related-resources chapter. BackupStatusRelatedChapter
 * writes it as the chapter's intro paragraph.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object RelatedResourcesIntroDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"Below you can find the list of resources that let you work with this entity."
}
