/*
 * Doc text lambda for available disk space that ignores its GapDocStringBuilder receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val AvailableDiskSpaceDescription: GapDocStringBuilder.() -> String =
    { "The size of available disk space." }
