/*
 * Returns a fixed description of the files-to-keep field, ignoring the string builder it receives.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocFilesToKeepDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(it: GapDocStringBuilder): Any = "The number of backup files that should be stored."
}
