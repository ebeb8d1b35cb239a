/*
 * Doc text lambda for the backup status field that does not use its receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val BackupStatusDescription: GapDocStringBuilder.() -> String =
    { "The current status of the backup." }
