// Stand-in for the host's local bean scopes: the stand-in host has one container, and a thread
// runs in it unless it entered another.
package jetbrains.youtrack.spring.controller

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class BeanContainer

object WebLocalScope {
    private val root = BeanContainer()
    private val current = ThreadLocal<BeanContainer?>()

    val container: BeanContainer @JvmName("currentContainer") get() = current.get() ?: root

    fun getContainer(): BeanContainer = container

    /** Runs the body with the given container as the thread's current one. */
    fun <T> inScope(container: BeanContainer, body: () -> T): T {
        val before = current.get()
        current.set(container)
        try {
            return body()
        } finally {
            current.set(before)
        }
    }
}

/** The request and response the host's web layer is serving on this thread. */
object BaseApplication {
    private val request = ThreadLocal<HttpServletRequest?>()
    private val response = ThreadLocal<HttpServletResponse?>()

    @JvmStatic
    fun getRequest(): HttpServletRequest? = request.get()

    @JvmStatic
    fun getResponse(): HttpServletResponse? = response.get()

    fun bind(request: HttpServletRequest?, response: HttpServletResponse?) {
        this.request.set(request)
        this.response.set(response)
    }
}
