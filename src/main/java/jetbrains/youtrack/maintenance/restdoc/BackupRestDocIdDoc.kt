/*
 * Returns a fixed description of the ID field, ignoring the string builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocIdDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(it: GapDocStringBuilder): Any = "The ID of the backup status."
}
