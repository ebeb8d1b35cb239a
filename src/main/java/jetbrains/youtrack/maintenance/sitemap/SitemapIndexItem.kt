/*
 * One sitemap index entry: a location and its last-modified timestamp.
 */
package jetbrains.youtrack.maintenance.sitemap

data class SitemapIndexItem(val location: String, val lastModified: Long)
