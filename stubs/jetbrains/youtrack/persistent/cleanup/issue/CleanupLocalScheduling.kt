// Stand-in for the host's cleanup of deleted issues and articles: a run removes for good the
// deleted ones last updated (deleted) longer ago than the retention, and stops when its time is up.
package jetbrains.youtrack.persistent.cleanup.issue

import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdDeleteIssuesConfig
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.scheduling.quartzJobProcessor
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.toList
import mu.KLogging
import org.springframework.stereotype.Component

abstract class AbstractCleanupLocalScheduling<T : XdEntity>(private val type: XdEntityType<T>) {
    companion object : KLogging()

    protected abstract fun T.isDeleted(): Boolean

    protected abstract val T.deletedAt: Long

    /** Queues one cleanup run; the defaults are the stored settings. */
    fun schedule(
        source: String,
        retentionMillis: Long = transactional { XdDeleteIssuesConfig.get().retentionMillis },
        timeoutMillis: Long = transactional { XdDeleteIssuesConfig.get().deletionTimeout }
    ) {
        quartzJobProcessor.queue(object : Job() {
            override fun execute() = cleanup(source, retentionMillis, timeoutMillis)

            override fun getName() = "Cleanup of deleted ${type.entityType} ($source)"
        })
    }

    private fun cleanup(source: String, retentionMillis: Long, timeoutMillis: Long) {
        val start = System.currentTimeMillis()
        val before = start - retentionMillis
        var removed = 0
        for (entity in transactional { type.all().toList().filter { it.isDeleted() && it.deletedAt <= before } }) {
            if (System.currentTimeMillis() - start >= timeoutMillis) break
            transactional { if (!entity.isRemoved) entity.delete() }
            removed++
        }
        logger.info { "Cleanup of deleted ${type.entityType} ($source) removed $removed" }
    }
}

@Component("cleanupDeletedIssuesLocalScheduling")
class CleanupDeletedIssuesLocalScheduling : AbstractCleanupLocalScheduling<XdIssue>(XdIssue) {
    override fun XdIssue.isDeleted() = deleted

    override val XdIssue.deletedAt get() = updated
}

@Component("cleanupDeletedArticlesLocalScheduling")
class CleanupDeletedArticlesLocalScheduling : AbstractCleanupLocalScheduling<XdArticle>(XdArticle) {
    override fun XdArticle.isDeleted() = deleted

    override val XdArticle.deletedAt get() = updated
}
