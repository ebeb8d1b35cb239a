/*
 * Holds serialized sitemap XML in memory so repeated requests reuse one build instead of calling
 * SitemapBuilderService each time. The index, the articles sitemap and every project sitemap share
 * one concurrent map, and each entry records when it was built and how long it lives. A read that
 * finds an expired entry removes it but still returns its old text, so the rebuild happens on the
 * following read.
 */
package jetbrains.youtrack.maintenance.sitemap

import java.util.concurrent.ConcurrentHashMap

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.bean

import org.springframework.stereotype.Component

@Component
@LocalScoped
class SitemapCache {
    private val sitemapBuilderService by bean<SitemapBuilderService>()
    /**
     * Keys are "index", "articles", or the project short name plus "-resolved" or "-unresolved",
     * for example "ABC-resolved".
     */
    private val cache = ConcurrentHashMap<String, CachedSitemap>()

    val sitemapIndex: String
        get() {
            val cachedSitemap = cache.getOrPut("index") {
                CachedSitemap(sitemapBuilderService.buildSitemapIndex().serialize(), CachedSitemap.ONE_HOUR)
            }
            if (cachedSitemap.expired) {
                cache.remove("index")
            }
            return cachedSitemap.sitemap
        }

    val articlesSitemap: String
        get() {
            val key = "articles"
            val cachedSitemap = cache.getOrPut(key) {
                CachedSitemap(sitemapBuilderService.buildArticlesSitemap().serialize(), CachedSitemap.ONE_DAY)
            }
            if (cachedSitemap.expired) {
                cache.remove(key)
            }
            return cachedSitemap.sitemap
        }

    fun getProjectSitemap(project: XdProject, resolved: Boolean) =
        getOrGenerateSitemap("${project.shortName}-${if (resolved) "resolved" else "unresolved"}") {
            sitemapBuilderService.buildProjectSitemap(project, resolved).serialize()
        }

    private fun getOrGenerateSitemap(key: String, generate: () -> String): String {
        // Kotlin's getOrPut on a ConcurrentMap may run generate more than once when threads miss
        // together, but the map keeps only one result.
        val cachedSitemap = cache.getOrPut(key) { CachedSitemap(generate(), CachedSitemap.ONE_DAY) }
        if (cachedSitemap.expired) {
            cache.remove(key)
        }
        return cachedSitemap.sitemap
    }

    /**
     * Cache for given amount of time in millis
     */
    data class CachedSitemap(val sitemap: String, val cacheFor: Int) {
        /**
         * Declared in the body rather than the constructor, so it is excluded from equals and
         * copy.
         */
        val createdAt = System.currentTimeMillis()

        val expired: Boolean
            get() = System.currentTimeMillis() > createdAt + cacheFor

        companion object {
            /**
             * 3,600,000 ms; ONE_DAY is 86,400,000, well inside Int range.
             */
            const val ONE_HOUR = 1000 * 60 * 60
            const val ONE_DAY = ONE_HOUR * 24
        }
    }
}
