// Stand-in for the host's REST framework sub-resources: a read-only sequence (elements can be
// read and changed, not added or removed) and the resource of one element.
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.updatable
import jetbrains.gap.resource.pojo.adaptMap
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import kotlin.reflect.KProperty1

abstract class ReadOnlySequenceWithSubResources<P, E : Entity>(
    private val parent: P,
    private val property: KProperty1<P, out Iterable<E>>,
    private val filter: ((P, Any) -> Boolean)?
) {
    abstract fun getElementResource(element: E): Any

    /** The resource of the element with this id; 404 when the sequence has none. */
    fun elementResource(id: String): Any =
        getElementResource(property.get(parent).firstOrNull { it.id == id && filter?.invoke(parent, it) != false }
            ?: throw NotFoundException("No element $id in ${property.name}"))
}

class SingleValueWithSubResources<T : Entity>(val value: T) {
    /** Applies a request body to the value: 403 when the caller may not see or change it. */
    fun update(body: Map<String, Any?>) {
        if (!value.accessible() || !value.updatable()) throw ForbiddenException("You can't change this ${value.javaClass.simpleName}")
        value.updateFrom(body.adaptMap(value.javaClass))
    }
}
