/*
 * Gives fixed doc text for the backup archive format, which names TAR_GZ and ZIP.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val ArchiveFormatDescription: GapDocStringBuilder.() -> String =
    { "The current selected format of backup files. Supported values are TAR_GZ or ZIP." }
