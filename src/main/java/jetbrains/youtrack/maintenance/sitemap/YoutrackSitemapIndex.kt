/*
 * Renders a sitemap index as XML in the sitemaps.org 0.9 namespace, with one sitemap element per
 * item in list order. An empty list yields only the root element.
 */
package jetbrains.youtrack.maintenance.sitemap

data class YoutrackSitemapIndex(val indexes: List<SitemapIndexItem>) {
    fun serialize() = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").appendLine()
        append("<sitemapindex xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">").appendLine()
        indexes.forEach {
            append("<sitemap><loc>").appendLine()
            append(it.location).appendLine()
            append("</loc><lastmod>").appendLine()
            // The location and the timestamp passed through formater each sit on their own line
            // between the tags.
            append(formater.print(it.lastModified)).appendLine()
            append("</lastmod></sitemap>").appendLine()
        }
        append("</sitemapindex>").appendLine()
    }
}
