// Stand-in for the host's REST framework delegates. A value lives on the database entity under
// its stored name, or in memory for other entities; a detached request entity answers the posted value.
package jetbrains.gap.resource.metadata

import jetbrains.gap.resource.Entity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class DelegateProvider<T : Entity> : Entity()

class PropertyMetaData(val name: String?, val type: Class<*>?)

abstract class PropertyDelegate<R : Entity, T>(var metaData: PropertyMetaData = PropertyMetaData(null, null)) :
    ReadWriteProperty<R, T> {

    abstract override fun getValue(thisRef: R, property: KProperty<*>): T

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        throw UnsupportedOperationException("${property.name} is read-only")
    }

    /** The name the value is stored under. */
    fun KProperty<*>.name(): String = metaData.name ?: name

    infix fun by(name: String): PropertyDelegate<R, T> = apply { metaData = PropertyMetaData(name, metaData.type) }
}

/** Reads the posted value of a detached entity, else the stored one. */
open class StoredDelegate<T>(private val read: (Any?) -> T) : PropertyDelegate<Entity, T>() {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>): T =
        if (thisRef provides property) thisRef.readPosted(property) as T else read(thisRef.readStored(property.name()))

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: T) = thisRef.writeStored(property.name(), value)
}

fun string() = StoredDelegate { it as String? }
fun long() = StoredDelegate { (it as Number?)?.toLong() ?: 0L }
fun integer() = StoredDelegate { (it as Number?)?.toInt() ?: 0 }
fun boolean() = StoredDelegate { (it as Boolean?) ?: false }

@Suppress("UNCHECKED_CAST")
fun <T> nullableDelegate(): PropertyDelegate<Entity, T> = StoredDelegate { it as T }

/** A delegate whose value another delegate keeps, or the plain stored value when none is given. */
@Suppress("UNCHECKED_CAST")
fun <T> delegate(factory: (() -> PropertyDelegate<*, *>)? = null): PropertyDelegate<Entity, T> {
    if (factory == null) return nullableDelegate()
    val inner by lazy { factory() as PropertyDelegate<Entity, T> }
    return object : PropertyDelegate<Entity, T>() {
        override fun getValue(thisRef: Entity, property: KProperty<*>): T =
            if (thisRef provides property) thisRef.readPosted(property) as T else inner.getValue(thisRef, property)

        override fun setValue(thisRef: Entity, property: KProperty<*>, value: T) = inner.setValue(thisRef, property, value)
    }
}

open class ReadOnlyDelegate<T>(private val getter: () -> T) {
    var resourceFactory: Any? = null
        private set

    @Suppress("UNCHECKED_CAST")
    open operator fun getValue(thisRef: Entity, property: KProperty<*>): T =
        if (thisRef provides property) thisRef.readPosted(property) as T else getter()

    fun resource(factory: Any): ReadOnlyDelegate<T> = apply { resourceFactory = factory }
}

fun <T> readOnlyDelegate(getter: () -> T) = ReadOnlyDelegate(getter)

/** A nested entity that request bodies may change through update(). */
fun <T : Entity> editableDelegate(getter: () -> T) = ReadOnlyDelegate(getter)
