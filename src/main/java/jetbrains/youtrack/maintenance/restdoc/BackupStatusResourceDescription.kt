/*
 * Gives fixed doc text for the resource that reports backup process status, whatever the builder
 * passed in.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val BackupStatusResourceDescription: GapDocStringBuilder.() -> String =
    { "This resource lets you get the status of the back up process." }
