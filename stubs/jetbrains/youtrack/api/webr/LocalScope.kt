// Stand-in for the host's helpers that run code in a given local bean scope.
package jetbrains.youtrack.api.webr

import jetbrains.youtrack.spring.controller.BeanContainer
import jetbrains.youtrack.spring.controller.WebLocalScope

fun <T> inLocalScope(container: BeanContainer, body: () -> T): T {
    val outer = WebLocalScope.entered.get()
    WebLocalScope.entered.set(container)
    try {
        return body()
    } finally {
        if (outer == null) WebLocalScope.entered.remove() else WebLocalScope.entered.set(outer)
    }
}

@JvmName("inLocalScopeExt")
fun <T> BeanContainer.inLocalScope(body: () -> T): T = inLocalScope(this, body)
