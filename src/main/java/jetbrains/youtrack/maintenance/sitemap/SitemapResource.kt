/*
 * Serves sitemap XML under /sitemaps: the index, the articles sitemap, and per-project resolved
 * and unresolved sitemaps, all taken from SitemapCache. The project endpoints read the project
 * code from the file name, look up the project, and check that the guest user may read its issues
 * before returning the cached XML.
 */
package jetbrains.youtrack.maintenance.sitemap

import java.util.Locale

import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.util.AdditionalResource
import jetbrains.youtrack.spring.runtime.bean

import org.springframework.stereotype.Component

@Component
@Path("/sitemaps")
class SitemapResource : AdditionalResource {
    private val sitemapCache by bean<SitemapCache>()

    @GET
    @Path("/sitemap.xml")
    @Produces("application/xml")
    fun sitemap(): String = sitemapCache.sitemapIndex

    /**
     * For /sitemap.abc-resolved.xml, projectCode is "abc", which is later uppercased to "ABC".
     */
    @GET
    @Path("/sitemap.{projectCode}-resolved.xml")
    @Produces("application/xml")
    fun projectResolvedSitemap(@PathParam("projectCode") projectCode: String): String =
        getProjectSitemap(projectCode, true)


    @GET
    @Path("/sitemap.{projectCode}-unresolved.xml")
    @Produces("application/xml")
    fun projectUnresolvedSitemap(@PathParam("projectCode") projectCode: String): String =
        getProjectSitemap(projectCode, false)

    @GET
    @Path("/sitemap.articles.xml")
    @Produces("application/xml")
    fun articlesSitemap(): String = sitemapCache.articlesSitemap

    /**
     * A missing project and one the guest cannot read both end in NotFoundException, so responses
     * do not tell them apart. Locale.ROOT keeps the uppercasing independent of the server locale.
     */
    private fun getProjectSitemap(projectCode: String, resolved: Boolean): String =
        userService.guest.let { guest ->
            XdProject.findByKey(projectCode.uppercase(Locale.ROOT))
                ?.takeIf { security.hasPermission(guest, Permission.READ_ISSUE, it) }
                ?: throw NotFoundException()
        }.let {
            sitemapCache.getProjectSitemap(it, resolved)
        }
}
