/*
 * Holds a list of sitemap entries and renders them as a sitemaps.org urlset XML document: one url
 * element per item, in list order, with each lastModified value passed through formater.
 */
package jetbrains.youtrack.maintenance.sitemap

data class ListSitemap(val items: List<SitemapItem>) {

    fun serialize(): String {
        return StringBuilder().apply {
            append("""<?xml version="1.0" encoding="UTF-8"?>""").append('\n')
            append("""<urlset xmlns="http://www.sitemaps.org/schemas/sitemap/0.9">""").append('\n')
            items.forEach {
                // Each tag and each value is written on its own line, so the text inside loc and
                // lastmod has newlines around it.
                append("<url><loc>").append('\n')
                append(it.location).append('\n')
                append("</loc><lastmod>").append('\n')
                append(formater.print(it.lastModified)).append('\n')
                append("</lastmod></url>").append('\n')
            }
            append("</urlset>").append('\n')
        }.toString()
    }
}
