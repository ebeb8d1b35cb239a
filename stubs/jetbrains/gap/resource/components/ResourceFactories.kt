// Stand-in for the host's REST framework sub-resources: a delegate given a resource factory serves
// its collection as a sequence whose elements are reached by id.
package jetbrains.gap.resource.components

import jetbrains.gap.resource.Entity
import kotlin.reflect.KProperty1

interface ReadOnlyResourceFactory<P, V> {
    fun getSubResourceForEntity(parent: P, property: KProperty1<P, V>, filter: ((P, Any) -> Boolean)?): Any
}

/** Whether a request may change the entity: its canUpdate() where it declares one, else true. */
internal fun Entity.updatable(): Boolean =
    javaClass.methods.firstOrNull { it.name == "canUpdate" && it.parameterCount == 0 }?.invoke(this) as Boolean? ?: true
