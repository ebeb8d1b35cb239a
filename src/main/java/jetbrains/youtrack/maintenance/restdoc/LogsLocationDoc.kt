/*
 * Supplies the documentation text for the logs location as a builder lambda returning a fixed
 * string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val logsLocationDoc: GapDocStringBuilder.() -> Any = { "Location of the logs." }
