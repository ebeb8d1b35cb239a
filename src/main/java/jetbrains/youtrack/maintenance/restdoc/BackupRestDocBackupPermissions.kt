/*
 * Returns a fixed read-permission note as documentation text, ignoring the string builder it is
 * given.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocBackupPermissions : (GapDocStringBuilder) -> Any  {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Requires permissions: Low-level Admin Read"
}
