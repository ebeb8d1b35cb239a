// Stand-in for the host's REST framework helpers: a query parameter of a request, and a collection
// copied from the request entity.
package jetbrains.gap.resource

import javax.ws.rs.core.UriInfo
import kotlin.reflect.KMutableProperty1

fun UriInfo.get(name: String): String? = queryParameters.getFirst(name)

/** Replaces a collection the request provided by the request's elements, each mapped first. */
fun <E : Entity, V> E.applyCollection(that: Entity, property: KMutableProperty1<E, Collection<V>>, map: (V) -> V) {
    @Suppress("UNCHECKED_CAST")
    if (that provides property) property.set(this, property.get(that as E).map(map))
}
