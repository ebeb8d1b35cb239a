/*
 * Returns a fixed sentence describing the backup status read, ignoring the passed string builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocBackupStatusDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(it: GapDocStringBuilder): Any = "Read the status of the back up process."
}
