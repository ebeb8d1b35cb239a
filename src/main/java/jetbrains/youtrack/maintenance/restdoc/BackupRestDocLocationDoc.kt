/*
 * Returns a fixed description of the storage location field, ignoring the string builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocLocationDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(it: GapDocStringBuilder): Any = "The location of the backups storage folder."
}
