/*
 * Supplies fixed doc text for backupError, ignoring the builder argument. The raw string needs no
 * escaping.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupErrorDoc : Function1<GapDocStringBuilder, String> {
	override fun invoke(it: GapDocStringBuilder) =
		"""The error that appeared during the previous backup process. Returns <code>null</code>, if there was no error."""
}
