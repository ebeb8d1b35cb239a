// Stand-in for the host's web application: the request this thread serves, and its response.
package jetbrains.youtrack.spring.controller

import org.eclipse.jetty.server.HttpConnection
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

object BaseApplication {
    fun getNotNullRequest(): HttpServletRequest =
        HttpConnection.getCurrentConnection()?.httpChannel?.request ?: throw IllegalStateException("No request is served on this thread")

    @JvmStatic
    fun getRequest(): HttpServletRequest? = HttpConnection.getCurrentConnection()?.httpChannel?.request

    @JvmStatic
    fun getResponse(): HttpServletResponse? = HttpConnection.getCurrentConnection()?.httpChannel?.response
}
