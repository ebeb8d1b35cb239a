/*
 * Exposes JMX operations in the Maintenance group for listing, restoring and permanently removing
 * soft-deleted articles, meaning those whose deleted flag is true. Each operation runs inside
 * transactionalInScope and returns a text message to the JMX caller. Restores and permanent
 * deletes run as the root user. Restores also run with workflowIssueListenerDisabled and end with
 * a flush. Bulk cleanup is not done here but handed to a scheduling bean.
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
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.security.runAs
import jetbrains.youtrack.persistent.cleanup.issue.AbstractCleanupLocalScheduling
import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.query.drop
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList

import mu.KLogging

import org.springframework.jmx.export.annotation.ManagedAttribute
import org.springframework.jmx.export.annotation.ManagedOperation
import org.springframework.jmx.export.annotation.ManagedResource
import org.springframework.stereotype.Component

@ManagedResourceType("Maintenance")
@ManagedResource
@LocalScoped
@Component("Articles")
class ArticlesTelemetry : ContainerAware {

    companion object : KLogging()

    override val container: BeanContainer = WebLocalScope.container

    @get:ManagedAttribute
    val deletedArticlesCount: Int by LocalScopedDelegate { XdArticle.all().filter { it.deleted eq true }.size() }

    @ManagedOperation
    fun listDeletedArticles(skip: Int = 0): String = transactionalInScope {
        XdArticle.all().filter { it.deleted eq true }
            .drop(skip).take(50)
            .toList()
            .joinToString("\n") { "${it.idReadable} ${it.summary}" }
    }

    @ManagedOperation
    fun restoreArticle(id: String): String = transactionalInScope {
        val article = findDeletedArticle(id)
        if (article != null) {
            restoreSingleArticle(article)
        }
        // When no match is found, nothing is restored and the failure text is both logged and
        // returned.
        val message = if (article != null) "Article $id restored" else "Can't find deleted article $id"
        logger.info(message)
        message
    }

    @ManagedOperation
    fun restoreIArticles(commaSeparatedIds: String): String = transactionalInScope {
        // Ids are not trimmed, so in "A-1, A-2" the second lookup is for " A-2" and yields null
        // unless an id literally has that leading space.
        val deletedArticles: List<XdArticle?> = commaSeparatedIds.split(",").map{ findDeletedArticle(it) }
        restoreMultipleArticles(deletedArticles.filterNotNull())
        StringBuilder().apply {
            // Only the fact that some ids failed is reported; the failing ids themselves are left
            // out of the message.
            if (deletedArticles.contains(null)) {
                append("Some of the articles cannot be restored, see logs for details.")
            }
            append("The following articles have been successfully restored: ${deletedArticles.filterNotNull().joinToString { it.idReadable }}")
        }.toString()
    }

    @ManagedOperation
    fun restoreAllArticles(): String = transactionalInScope {
        // Articles whose readable id has no dash stay deleted, so this can leave some deleted
        // articles untouched.
        restoreMultipleArticles(findAllRealDeletedArticles())
        "All deleted articles have been restored"
    }

    @ManagedOperation
    fun cleanupDeletedArticle(id: String): String = transactionalInScope {
        val article = findDeletedArticle(id)
        // The lookup runs outside runAs; a null article skips the delete and only produces the
        // message.
        runAs(userService.root) {
            article?.delete()
            val message = if (article != null) "Article $id deleted permanently" else "Can't find deleted article $id to delete permanently"
            logger.info(message)
            message
        }
    }

    @ManagedOperation
    fun cleanupAllDeletedArticles(): String = transactionalInScope {
        (ServiceLocator.getBean("cleanupDeletedArticlesLocalScheduling") as AbstractCleanupLocalScheduling<*>).schedule("JMX", 0, TimeUnit.MINUTES.toMillis(5))
        "Started cleanup with zero retention and job timeout of 5 minutes"
    }

    private fun findDeletedArticle(id: String): XdArticle? {
        val found: List<XdArticle> = XdArticle.all().filter { it.deleted eq true }
            .toList()
        // Loads every deleted article into memory, then matches either the internal xdId or the
        // readable id; the first match in query order wins.
        return found.firstOrNull { it.xdId == id || it.idReadable == id }
    }

    // Only deleted articles whose readable id contains a dash
    private fun findAllRealDeletedArticles(): List<XdArticle> {
        return XdArticle.all().filter { it.deleted eq true }
            .toList()
            .filter { it.idReadable.contains("-") }
    }

    private fun restoreSingleArticle(article: XdArticle) {
        runAs(userService.root) {
            runWith(workflowIssueListenerDisabled) {
                // The flush runs inside both wrappers, while the root identity and the disabled
                // listener are still in effect.
                article.restore()
                flush()
            }
        }

    }

    private fun restoreMultipleArticles(articles: List<XdArticle>) {
        runAs(userService.root) {
            runWith(workflowIssueListenerDisabled) {
                // All articles are restored before a single flush.
                articles.forEach { it.restore() }
                flush()
            }
        }
    }
}
