/*
 * Reports the number of online users and of live-update connections as one REST entity, readable
 * only with ADMIN_READ_APP.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.service.userSessionTracker

@RestPublic
open class OnlineUsers : SingletonEntity() {
    /**
     * Both counts are read once, when the instance is constructed, not on each property access.
     */
    val users: Int = userSessionTracker.onlineCount

    /**
     * This count is marked internal, while the class itself is public.
     */
    @RestInternal
    val liveUpdateConnections: Long = eventSourceBus.connectionsCount

    override fun isAccessible(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
    }
}
