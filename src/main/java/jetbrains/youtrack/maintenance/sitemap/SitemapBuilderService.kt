/*
 * Builds the sitemap index and the article and per-project sitemaps it points to, with every URL
 * rooted at the notification base URL. Each public method sets the guest user as a temporary
 * server principal and unsets it in finally, so queries and access checks see only what a guest
 * may read. The index lists two files for each project where the guest can read issues, one for
 * unresolved and one for resolved issues, plus one articles file. Article and project sitemaps
 * hold at most 10000 entries each, followed by one entry for the matching list page.
 */
package jetbrains.youtrack.maintenance.sitemap

import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.parser.RequestBuilder
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.lastOrNull
import kotlinx.dnq.query.sortedBy

import org.springframework.stereotype.Component

@Component
class SitemapBuilderService {

    companion object {
        private const val resolved = "resolved"
        private const val unresolved = "unresolved"
    }

    // Hosted instances drop the "/youtrack" suffix from the base URL
    private fun getBaseUrl(): String {
        // Throws NullPointerException when no base URL is configured, so every build method fails
        // without one.
        val baseUrl = xdNotificationsConfig.baseUrl!!
        return if (isYoutrackHosted() && baseUrl.endsWith("/youtrack")) baseUrl.removeSuffix("/youtrack") else baseUrl
    }

    fun buildSitemapIndex(): YoutrackSitemapIndex {
        // Runs as guest so that only publicly visible content is listed
        val serverUser = userService.guest
        try {
            // Set inside try, so the finally block clears the principal even if a later query
            // throws.
            principalManager.setTemporaryServerPrincipal(serverUser)
            val index = mutableListOf<SitemapIndexItem>()
            val baseUrl = getBaseUrl()
            security.getProjects(serverUser, Permission.READ_ISSUE, false).toList()
                .apply {
                    forEach { project ->
                        val shortName = project.shortName.lowercase()
                        // The short name is lowercased, so project ABC gives
                        // sitemap.abc-unresolved.xml. Both entries share one lastmod: the updated
                        // value of the last issue the query returns, or 0 for a project without
                        // issues.
                        index += SitemapIndexItem("$baseUrl/sitemap.$shortName-$unresolved.xml",
                                project.issues.lastOrNull()?.updated ?: 0.toLong()
                        )
                        index += SitemapIndexItem("$baseUrl/sitemap.$shortName-$resolved.xml",
                                project.issues.lastOrNull()?.updated ?: 0.toLong()
                        )
                    }
                }
            index += SitemapIndexItem("$baseUrl/sitemap.articles.xml",
                    XdArticle.all().lastOrNull()?.updated ?: 0.toLong()
            )
            return YoutrackSitemapIndex(index)
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    fun buildArticlesSitemap(): ListSitemap {
        val serverUser = userService.guest
        try {
            principalManager.setTemporaryServerPrincipal(serverUser)
            val baseUrl = getBaseUrl()
            val articlesList = SitemapItem("$baseUrl/articles",
                    XdArticle.all().lastOrNull()?.updated ?: 0.toLong()
            )
            val list = mutableListOf<SitemapItem>()
            // Sorted newest first and filtered for guest read access before take, so the list
            // holds the 10000 most recently updated readable articles.
            XdArticle.all()
                    .sortedBy(XdArticle::updated, false)
                    .asSequence()
                    .filter { security.isAccessible(it, Operation.READ) }
                    .take(10000)
                    .forEach { article ->
                        list += SitemapItem("$baseUrl/articles/${article.idReadable}", article.updated)
                    }
            // The articles list page goes last, with the lastmod of the last article from
            // XdArticle.all(), or 0 when there are none.
            list += articlesList
            return ListSitemap(list)
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

    fun buildProjectSitemap(project: XdProject, resolved: Boolean): ListSitemap {
        val serverUser = userService.guest
        try {
            principalManager.setTemporaryServerPrincipal(serverUser)
            val baseUrl = getBaseUrl()
            val list = mutableListOf<SitemapItem>()
            val projectIssues = SitemapItem("$baseUrl/issues/${project.shortName}", project.issues.lastOrNull()?.updated ?: 0.toLong())
            // The resolved flag picks the query text; only the resolved query names a sort order,
            // by resolved date.
            val requestBuilder: RequestBuilder = if (!resolved) {
                requestBuilderFactory.newRequestBuilder("#Unresolved", project, loggedInUser)
            } else {
                requestBuilderFactory.newRequestBuilder("#Resolved sort by: {resolved date}", project, loggedInUser)
            }
            // Items keep the order the query returns, capped at 10000, and the project issues page
            // is appended after them.
            requestBuilder.secure().sort().issues().asSequence()
                    .take(10000)
                    .map { issue -> SitemapItem("$baseUrl/issue/${issue.idReadable}", issue.updated) }
                    .toList()
                    .apply {
                        forEach { sitemapItem ->
                            list += sitemapItem
                        }
                    }
            list += projectIssues
            return ListSitemap(list)
        } finally {
            principalManager.unsetTemporaryServerPrincipal()
        }
    }

}
