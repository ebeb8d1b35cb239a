/*
 * One sitemap URL entry with timestamp and priority, defaulting to 0.
 */
package jetbrains.youtrack.maintenance.sitemap

data class SitemapItem(val location: String, val lastModified: Long, val priority: Float = 0f)
