/*
 * Exposes maintenance of soft-deleted issues as JMX attributes and operations: counting, listing,
 * restoring, permanently deleting one issue, and scheduling a bulk cleanup. Each operation runs
 * inside transactionalInScope, finds issues through findRealDeletedIssue or
 * findAllRealDeletedIssues, then passes them to the restore helpers or to delete. Restores and the
 * single delete run under a temporary root server principal, which a finally block unsets.
 * Restores also run with workflow issue listeners disabled. Every operation returns a readable
 * string to the JMX caller.
 */
package jetbrains.youtrack.maintenance.jmx

import java.util.concurrent.TimeUnit

import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.webr.ContainerAware
import jetbrains.youtrack.api.webr.LocalScopedDelegate
import jetbrains.youtrack.api.workflow.configuration.workflowIssueListenerDisabled
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.jmx.ManagedResourceType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.cleanup.issue.AbstractCleanupLocalScheduling
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.drop
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList

import mu.KLogging

import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@Component("Issues")
@LocalScoped
@ManagedResource
@ManagedResourceType("Maintenance")
class IssuesTelemetry : ContainerAware {
    override val container: BeanContainer = WebLocalScope.container

    @get:ManagedAttribute
    val deletedIssuesCount: Int by LocalScopedDelegate { XdIssue.all().filter { it.deleted eq true }.size() }

    @ManagedOperation
    fun listDeletedIssues(skip: Int = 0) = transactionalInScope {
        XdIssue.all()
            .filter { it.deleted eq true }
            .drop(skip)
            .toList()
            .joinToString { it.idReadable }
    }

    @ManagedOperation
    fun restoreIssue(id: String) = transactionalInScope {
        // An id with no "-" throws IndexOutOfBoundsException here, before any lookup. An unmatched
        // id yields null, so nothing is restored.
        val issue = findRealDeletedIssue(id)
        issue?.let { restoreSingleIssue(it) }

        val message = when (issue) {
            null -> "Can't find deleted issue $id to restore"
            else -> "Issue $id restored"
        }

        logger.info(message)
        message
    }

    @ManagedOperation
    fun restoreIssues(commaSeparatedIds: String) = transactionalInScope {
        // Ids are split only on commas, so in "A-1, A-2" the second id keeps its space. Its
        // project part " A" never equals a short name, so it comes back null.
        val issues = commaSeparatedIds.split(",").map { id -> findRealDeletedIssue(id) }
        val realIssues = issues.filterNotNull()
        restoreMultipleIssues(realIssues)

        buildString {
            // The failure note is placed directly before the success list with no separator. If
            // nothing matched, the list is empty.
            if (issues.contains(null)) {
                append("Some of the issues cannot be restored, see logs for details.")
            }
            append("The following issues have been successfully restored: ${realIssues.joinToString { it.idReadable }}")
        }
    }

    @ManagedOperation
    fun restoreAllIssues() = transactionalInScope {
        // Every deleted issue that has a readable id is restored, and all of them are written by a
        // single flush.
        restoreMultipleIssues(findAllRealDeletedIssues())

        "All deleted issues have been restored"
    }

    @ManagedOperation
    fun cleanupDeletedIssue(id: String) = transactionalInScope {
        // The lookup runs before the root principal is set, so it uses the caller's own context.
        val issue = findRealDeletedIssue(id)
        val user = userService.root
        try {
            principalManager.setTemporaryServerPrincipal(user)

            // delete is called only when a deleted issue matched the id.
            issue?.delete()

            val message = when (issue) {
                null -> "Can't find deleted issue $id to delete permanently"
                else -> "Issue $id deleted permanently"
            }

            logger.info(message)
            message
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    @ManagedOperation
    fun cleanupAllDeletedIssues() = transactionalInScope {
        val scheduleIssuesCleanupAction =
            ServiceLocator.getBean("cleanupDeletedIssuesLocalScheduling") as AbstractCleanupLocalScheduling<*>
        // Schedules the bean with "JMX", 0 and 300000 ms, then returns without waiting for the
        // cleanup to finish.
        scheduleIssuesCleanupAction.schedule("JMX", 0L, TimeUnit.MINUTES.toMillis(5L))
        "Started cleanup with zero retention and job timeout of 5 minutes"
    }

    // Looks up a deleted issue by a readable id of the form <project>-<number>
    internal fun findRealDeletedIssue(id: String) =
        id.split("-")[1].toLong().let { issueNumber ->
            XdIssue.all()
                .filter { it.numberInProject eq issueNumber }
                .filter { it.deleted eq true }
                .toList()
                .firstOrNull { it.project.shortName == id.split("-")[0] }
        }

    /**
     * The "-" filter runs in memory after toList and drops issues whose readable id has no project
     * prefix.
     */
    private fun findAllRealDeletedIssues(): List<XdIssue> =
        XdIssue.all()
            .filter { it.deleted eq true }
            .toList()
            .filter { it.idReadable.contains("-") }

    /**
     * Clears draftOwner together with restore, then flushes once for this single issue.
     */
    private fun restoreSingleIssue(issue: XdIssue) {
        val user = userService.root
        try {
            principalManager.setTemporaryServerPrincipal(user)
            runWith(workflowIssueListenerDisabled) {
                issue.restore()
                issue.draftOwner = null
                flush()
            }
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    /**
     * Restores and clears draftOwner for each issue, then writes them all with one flush. An empty
     * list still sets the principal and flushes.
     */
    internal fun restoreMultipleIssues(issues: List<XdIssue>) {
        val user = userService.root
        try {
            principalManager.setTemporaryServerPrincipal(user)
            runWith(workflowIssueListenerDisabled) {
                issues.forEach {
                    it.restore()
                    it.draftOwner = null
                }
                flush()
            }
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    /**
     * Provides the logger used for restore and delete messages.
     */
    companion object : KLogging()
}
