/*
 * Returns a fixed description of the cron expression field, ignoring the string builder it
 * receives.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BackupRestDocCronExpressionDoc : (GapDocStringBuilder) -> Any {
    override operator fun invoke(it: GapDocStringBuilder): Any = "The cron expression that defines the schedule of the automatic backups."
}
