/*
 * Supplies the documentation text for the OnlineUsers ID as a builder lambda returning a fixed
 * string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val onlineUsersIdDoc: GapDocStringBuilder.() -> Any = { "The ID of the OnlineUsers."}
