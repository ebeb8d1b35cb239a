// Stand-in for the host's local bean scope. The stand-in host has one scope, the application's
// beans; code running on another thread (an HTTP client's callback) enters it with inLocalScope.
package jetbrains.youtrack.spring.controller

import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.context.ApplicationContext

class BeanContainer(val context: ApplicationContext)

object WebLocalScope {
    internal val entered = ThreadLocal<BeanContainer>()

    /** The scope the current thread is in, else the application's. */
    val container: BeanContainer
        @JvmName("currentContainer") get() = entered.get() ?: BeanContainer(ServiceLocator.context)

    fun getContainer(): BeanContainer = container
}
