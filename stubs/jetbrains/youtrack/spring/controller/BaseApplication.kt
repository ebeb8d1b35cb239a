// Stand-in for the host's web application: the request this thread serves.
package jetbrains.youtrack.spring.controller

import org.eclipse.jetty.server.HttpConnection
import javax.servlet.http.HttpServletRequest

object BaseApplication {
    fun getNotNullRequest(): HttpServletRequest =
        HttpConnection.getCurrentConnection()?.httpChannel?.request ?: throw IllegalStateException("No request is served on this thread")
}
