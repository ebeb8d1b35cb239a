/*
 * Supplies the documentation text for the database location as a builder lambda returning a fixed
 * string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val databaseLocationDoc: GapDocStringBuilder.() -> Any = { "Location of the YouTrack database." }
