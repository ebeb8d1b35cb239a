/*
 * Holds a reference to the OnlineUsers id property, read only when applied to an instance.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.OnlineUsers

internal val onlineUsersIdRef = OnlineUsers::id
