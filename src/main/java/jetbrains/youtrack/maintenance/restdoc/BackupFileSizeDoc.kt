/*
 * Supplies the fixed doc text for a backup file's size and ignores the builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupFileSizeDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) = "Size of the file."
}
