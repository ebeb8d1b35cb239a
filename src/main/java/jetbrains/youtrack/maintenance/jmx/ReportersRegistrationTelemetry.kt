/*
 * Publishes reporter registration counts as read-only JMX attributes of the Spring bean
 * ReporterRegistrations, grouped under Maintenance. Each getter hands LocalScopedDelegate a lambda
 * that reads the injected counter.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.api.webr.LocalScopedDelegate
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.maintenance.monitoring.ReportersRegistrationCounter
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@LocalScoped
@Component("ReporterRegistrations")
@ManagedResource
@ManagedResourceType("Maintenance")
class ReportersRegistrationTelemetry : ContainerAware {
    /**
     * Captured once from WebLocalScope when the bean is constructed, and required by
     * ContainerAware.
     */
    override val container: BeanContainer = WebLocalScope.container

    /**
     * Injection is optional: with no ReportersRegistrationCounter bean the property is never set,
     * and touching counter then throws UninitializedPropertyAccessException.
     */
    @Autowired(required = false)
    lateinit var counter: ReportersRegistrationCounter

    @get:ManagedAttribute
    val hourlyRegistrations by LocalScopedDelegate { counter.registeredThisHour }

    @get:ManagedAttribute
    val dailyRegistrations by LocalScopedDelegate { counter.registeredThisDay }
}
