/*
 * Returns a fixed read-permission note for the settings documentation, ignoring the string builder
 * argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocSettingsPermissions : (GapDocStringBuilder) -> Any  {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Requires permissions: Low-level Admin Read"
}
