// Stand-in for the host's REST framework: an entity is what a resource reads and writes as JSON.
// An entity built from a request body is detached: its delegates answer the posted values and
// provides() tells which fields the body held.
package jetbrains.gap.resource

import jetbrains.gap.resource.pojo.postedValue
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

abstract class Entity {
    open val id: String get() = javaClass.simpleName

    /** The request body an instance was built from, by field name; null for any other instance. */
    internal var posted: Map<String, Any?>? = null

    private val values = HashMap<String, Any?>()

    infix fun provides(property: KProperty<*>): Boolean = posted?.containsKey(property.name) == true

    open fun updateFrom(that: Entity) {}

    protected open fun isAccessible(): Boolean = true

    internal fun accessible(): Boolean = isAccessible()

    internal open fun readStored(name: String): Any? = values[name]

    internal open fun writeStored(name: String, value: Any?) {
        values[name] = value
    }

    internal fun readPosted(property: KProperty<*>): Any? = postedValue(this, property)
}

interface Resource<T>

/** Copies a property from the request entity when the request provided it. */
fun <E : Entity, V> E.apply(that: Entity, property: KMutableProperty1<E, V>) {
    @Suppress("UNCHECKED_CAST")
    if (that provides property) property.set(this, property.get(that as E))
}

/** Merges a provided nested entity into this one's. */
fun <E : Entity, V : Entity> E.update(that: Entity, property: KProperty1<E, V>) {
    @Suppress("UNCHECKED_CAST")
    if (that provides property) property.get(this).updateFrom(property.get(that as E))
}
