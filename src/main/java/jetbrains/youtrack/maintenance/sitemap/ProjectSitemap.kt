/*
 * Writes the sitemap items to a stream as a UTF-8 sitemap XML document, one url element per item.
 */
package jetbrains.youtrack.maintenance.sitemap

import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter

data class ProjectSitemap(val items : List<SitemapItem>) {

    fun serialize(out : OutputStream) : Unit {
        // Closing the writer at the end of use also closes the caller's stream, so out cannot be
        // written to after serialize returns.
        BufferedWriter(OutputStreamWriter(out, Charsets.UTF_8), 64 * 1024).use {
            it.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            it.write("<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">")

            // An empty list still yields a well-formed, empty urlset.
            items.forEach { item ->
                it.write("<url>")
                it.write("<loc>")
                it.write(item.location)
                it.write("</loc>")
                it.write("<lastmod>")
                it.write(formater.print(item.lastModified))
                it.write("</lastmod>")
                it.write("</url>")
            }
            it.write("</urlset>")
        }
    }
}
