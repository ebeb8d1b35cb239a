/*
 * Returns a fixed write-permission note for the settings documentation, ignoring the string
 * builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocSettingsWritePermissions : (GapDocStringBuilder) -> Any  {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Requires permissions: Low-level Admin Write"
}
