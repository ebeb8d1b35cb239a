/*
 * Returns a fixed read-permission note for the backup status documentation, ignoring the string
 * builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocBackupStatusPermissions : (GapDocStringBuilder) -> Any  {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Requires permissions: Low-level Admin Read"
}
