/*
 * Supplies the documentation text for the online user count as a builder lambda returning a fixed
 * string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val onlineUsersUsersDoc: GapDocStringBuilder.() -> Any = { "Number of online users."}
