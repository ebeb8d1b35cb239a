// Stand-in for the host's REST framework entities backed by a stored entity: their delegates read
// and write the stored entity's properties and links.
package jetbrains.youtrack.gaprest.db

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.gap.resource.metadata.DelegateProvider
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import javax.ws.rs.NotFoundException
import jetbrains.exodus.entitystore.Entity as StoredEntity

abstract class DatabaseEntity : DelegateProvider<DatabaseEntity>() {
    @get:JsonIgnore
    abstract val xdEntity: XdEntity

    @get:JsonIgnore
    lateinit var entity: StoredEntity

    internal val isStored: Boolean get() = ::entity.isInitialized

    override val id: String get() = if (isStored) entity.id.toString() else readPosted(DatabaseEntity::id) as String? ?: ""

    open fun canUpdate(): Boolean = true

    open fun canDelete(): Boolean = true

    override fun readStored(name: String): Any? = entity.getProperty(name)

    override fun writeStored(name: String, value: Any?) {
        when (value) {
            null -> entity.deleteProperty(name)
            is Int -> entity.setProperty(name, value.toLong())
            is Enum<*> -> entity.setProperty(name, value.name)
            else -> entity.setProperty(name, value as Comparable<*>)
        }
    }
}

object XodusDatabase {
    fun <T : DatabaseEntity> wrap(clazz: Class<T>, entity: StoredEntity): T =
        clazz.getDeclaredConstructor().newInstance().also { it.entity = entity }

    /** The stored entity a request entity names by its id, as the given REST class; 404 when it is none of that class. */
    fun <T : DatabaseEntity> find(detached: DatabaseEntity, clazz: Class<out T>): T {
        if (detached.isStored) return wrap(clazz, detached.entity)
        val id = try {
            PersistentEntityId.parse(detached.id)
        } catch (e: RuntimeException) {
            throw NotFoundException("No entity ${detached.id}")
        }
        val entity = FileEntityStore.instance.entity(id)
        if (entity.isRemoved || !clazz.getMethod("getXdEntity").returnType.isInstance(XdModel.toXd(entity))) {
            throw NotFoundException("No ${clazz.simpleName} ${detached.id}")
        }
        return wrap(clazz, entity)
    }
}
