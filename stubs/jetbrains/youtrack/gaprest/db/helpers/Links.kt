// Stand-in for the host's REST framework link delegates: a link of the stored entity, read as REST
// entities; request entities set them by id.
package jetbrains.youtrack.gaprest.db.helpers

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlin.reflect.KProperty

class DirectedDelegate<T : DatabaseEntity>(private val clazz: Class<T>) : PropertyDelegate<Entity, T?>() {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>): T? = when {
        thisRef provides property -> thisRef.readPosted(property) as T?
        else -> (thisRef as DatabaseEntity).entity.getLink(property.name())?.let { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: T?) =
        (thisRef as DatabaseEntity).entity.setLink(property.name(), value?.let { XodusDatabase.find(it, clazz).entity })
}

class DirectedManyDelegate<T : DatabaseEntity>(private val clazz: Class<T>) : PropertyDelegate<Entity, Collection<T>>() {
    var resourceFactory: Any? = null
        private set

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Entity, property: KProperty<*>): Collection<T> = when {
        thisRef provides property -> thisRef.readPosted(property) as Collection<T>
        else -> (thisRef as DatabaseEntity).entity.getLinks(property.name()).map { XodusDatabase.wrap(clazz, it) }
    }

    override fun setValue(thisRef: Entity, property: KProperty<*>, value: Collection<T>) {
        val entity = (thisRef as DatabaseEntity).entity
        val targets = value.map { XodusDatabase.find(it, clazz).entity }
        entity.getLinks(property.name()).toList().forEach { entity.deleteLink(property.name(), it) }
        targets.forEach { entity.addLink(property.name(), it) }
    }

    fun resource(factory: Any): DirectedManyDelegate<T> = apply { resourceFactory = factory }
}

fun <T : DatabaseEntity> directed(clazz: Class<T>) = DirectedDelegate(clazz)

fun <T : DatabaseEntity> directed_many(clazz: Class<T>) = DirectedManyDelegate(clazz)
