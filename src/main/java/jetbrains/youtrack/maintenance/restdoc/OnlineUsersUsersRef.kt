/*
 * Holds a reference to the OnlineUsers users property, read only when applied to an instance.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.OnlineUsers

internal val onlineUsersUsersRef = OnlineUsers::users
