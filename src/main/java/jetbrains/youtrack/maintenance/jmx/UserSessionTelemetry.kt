/*
 * Publishes user session and live update connection figures as read-only JMX attributes of the
 * Spring bean UserSessions, under Maintenance. The values come from the imported top-level
 * userSessionTracker and eventSourceBus, each read inside a lambda given to LocalScopedDelegate.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.api.webr.LocalScopedDelegate
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.service.userSessionTracker
import jetbrains.youtrack.eventSource.eventSourceBus
import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@LocalScoped
@Component("UserSessions")
@ManagedResource
@ManagedResourceType("Maintenance")
class UserSessionTelemetry : ContainerAware {
    /**
     * Taken from WebLocalScope when the bean is constructed, as ContainerAware requires.
     */
    override val container: BeanContainer = WebLocalScope.container

    @get:ManagedAttribute
    val activeUsers by LocalScopedDelegate { userSessionTracker.onlineCount }

    @get:ManagedAttribute
    val maxUsersEver by LocalScopedDelegate { userSessionTracker.maxOnlineCount }

    /**
     * Counts connections on eventSourceBus, not sessions from the tracker.
     */
    @get:ManagedAttribute
    val activeLiveUpdateConnections by LocalScopedDelegate { eventSourceBus.connectionsCount }
}
