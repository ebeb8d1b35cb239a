// Stand-in for the host's local-scope helpers: a bean remembers its container and runs its work
// in that container, in a transaction.
package jetbrains.youtrack.api.webr

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.spring.controller.BeanContainer
import kotlin.reflect.KProperty

interface ContainerAware {
    val container: BeanContainer

    fun <T> transactionalInScope(body: () -> T): T = inLocalScope(container) { transactional(body) }
}

/** A read-only property computed on each read in its owner's container, in a transaction. */
class LocalScopedDelegate<T>(private val body: () -> T) {
    operator fun getValue(thisRef: ContainerAware, property: KProperty<*>): T = thisRef.transactionalInScope(body)
}
