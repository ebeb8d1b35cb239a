/*
 * Returns a fixed read-permission note for the backups read documentation, ignoring the string
 * builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocBackupsReadPermissions : (GapDocStringBuilder) -> Any  {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Requires permissions: Low-level Admin Read"
}
