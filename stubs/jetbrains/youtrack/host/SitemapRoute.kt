// Stand-in for the host's routing of sitemaps: the sitemap index names each sitemap at the base
// address (/sitemap.<name>.xml), while the sitemap resource answers under /sitemaps.
package jetbrains.youtrack.host

import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.FilterConfig
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest

class SitemapRoute : Filter {
    private val sitemap = Regex("/sitemap(\\.[^/]+)?\\.xml")

    override fun init(filterConfig: FilterConfig?) {}

    override fun destroy() {}

    override fun doFilter(request: ServletRequest, response: ServletResponse, chain: FilterChain) {
        val path = (request as HttpServletRequest).requestURI.removePrefix(request.contextPath)
        if (sitemap.matches(path)) request.getRequestDispatcher("/sitemaps$path").forward(request, response)
        else chain.doFilter(request, response)
    }
}
