/*
 * Publishes cleanup settings and triggers for deleted issues and articles as a JMX resource in the
 * Maintenance group. The retention and deletion timeout are read from and written to the entity
 * that XdDeleteIssuesConfig.get() returns. Each access runs inside transactionalInScope. Separate
 * operations start the issue or article cleanup scheduler, found by bean name, or clear the
 * inQuarantine flag.
 */
package jetbrains.youtrack.maintenance.jmx

import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdDeleteIssuesConfig
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.cleanup.issue.AbstractCleanupLocalScheduling
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.query

import mu.KLogging

import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@LocalScoped
@ManagedResource
@ManagedResourceType("Maintenance")
@Component("CleanupSchedule")
class CleanupScheduleTelemetry : ContainerAware {
    companion object : KLogging()

    /**
     * Captured once, when the bean is created, from the web local scope that is current at that
     * moment.
     */
    override val container: BeanContainer = WebLocalScope.getContainer()

    /**
     * Only the getter is a JMX attribute. The setter is exported as an operation, so clients
     * change retention by invoking it.
     */
    var deletedDocumentsRetentionMillis: Long
        @ManagedAttribute
        get() = transactionalInScope {
            XdDeleteIssuesConfig.get().retentionMillis
        }
        @ManagedOperation
        set(millis) {
            transactionalInScope {
                XdDeleteIssuesConfig.get().retentionMillis = millis
            }
        }

    /**
     * Read-only here. setDeletedIssuesDocumentsTimeout below writes this same config field.
     */
    val deletedDocumentsDeletionTimeout: Long
        @ManagedAttribute
        get() = transactionalInScope {
            XdDeleteIssuesConfig.get().deletionTimeout
        }

    @ManagedOperation
    fun setDeletedIssuesDocumentsTimeout(millis: Long) {
        transactionalInScope {
            XdDeleteIssuesConfig.get().deletionTimeout = millis
        }
    }

    /**
     * Each run returns the message that runCleanup builds, which reads the retention and timeout
     * after scheduling.
     */
    @ManagedOperation
    fun runDeletedIssuesCleanup() = runCleanup("cleanupDeletedIssuesLocalScheduling")

    @ManagedOperation
    fun runDeletedArticlesCleanup() = runCleanup("cleanupDeletedArticlesLocalScheduling")

    /**
     * Deletes the property instead of setting it to false, on issues and articles alike, within
     * one transactionalInScope call.
     */
    @ManagedOperation
    fun clearQuarantineFlag() = transactionalInScope {
        val propertyName = "inQuarantine"
        XdIssue.query(PropertyEqual(propertyName, true)).asSequence().forEach { it.entity.deleteProperty(propertyName) }
        XdArticle.query(PropertyEqual(propertyName, true)).asSequence().forEach { it.entity.deleteProperty(propertyName) }
    }

    // Looks up the scheduling bean by name and starts it with the default delays
    private fun runCleanup(bean: String) = transactionalInScope {
        (ServiceLocator.getBean(bean) as AbstractCleanupLocalScheduling<*>).schedule("JMX")
        "Started cleanup with retention ${XdDeleteIssuesConfig.get().retentionMillis} ms and job timeout of ${XdDeleteIssuesConfig.get().deletionTimeout} ms"
    }
}
