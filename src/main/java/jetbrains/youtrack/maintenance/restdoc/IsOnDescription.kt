/*
 * Doc text saying that true turns on automatic regular backups and that false leaves them off.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val IsOnDescription: GapDocStringBuilder.() -> String =
    { "If `true`, the automatic regular backup is enabled. Otherwise, `false`." }
