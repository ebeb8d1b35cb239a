// Stand-in for the ORM over the entity store: typed wrappers, entity types, the model registry
// (beforeFlush, required properties, composite indices and change listeners run on each commit).
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityChange
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.FileEntityStore
import jetbrains.exodus.entitystore.StoreEntity
import jetbrains.exodus.entitystore.StoreSession
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.store.container.StoreContainer
import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

abstract class XdEntity(val entity: Entity) {
    val entityId: EntityId get() = entity.id
    val xdId: String get() = entity.id.toString()
    val isNew: Boolean get() = (entity as TransientEntity).isNew
    val isRemoved: Boolean get() = (entity as TransientEntity).isRemoved

    open fun delete() = XdModel.delete(this)

    open fun beforeFlush() {}

    override fun equals(other: Any?) = other is XdEntity && other.entity.id == entity.id

    override fun hashCode() = entity.id.hashCode()

    override fun toString() = entity.toString()
}

abstract class XdEntityType<T : XdEntity>(val entityType: String) : XdQuery<T> {
    /**
     * The store container is ignored here, so every type reads and writes the one store
     * FileEntityStore.instance gives; in the library an entity type works against the store of the
     * container it is given.
     */
    constructor(entityType: String, @Suppress("UNUSED_PARAMETER") storeContainer: StoreContainer) : this(entityType)

    init {
        XdModel.register(this)
    }

    private val constructor by lazy { javaClass.enclosingClass.getConstructor(Entity::class.java) }

    override fun entities(): Sequence<T> =
        XdModel.store.entityIds(entityType).asSequence().map { wrap(XdModel.store.entity(it)) }

    @Suppress("UNCHECKED_CAST")
    open fun wrap(entity: Entity): T = constructor.newInstance(entity) as T

    fun all(): XdQuery<T> = this

    fun new(init: T.() -> Unit = {}): T = XdModel.store.transactional {
        wrap(XdModel.store.newEntity(entityType)).apply(init)
    }
}

abstract class XdNaturalEntityType<T : XdEntity>(entityType: String) : XdEntityType<T>(entityType) {
    constructor(entityType: String, @Suppress("UNUSED_PARAMETER") storeContainer: StoreContainer) : this(entityType)

    open val compositeIndices: List<List<KProperty1<T, *>>> = emptyList()
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty(NAME) as String

    companion object {
        const val NAME = "name"
    }
}

/** Enum entities are created on first use, one per field, found again by their name. */
abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String) : XdNaturalEntityType<T>(entityType) {
    constructor(entityType: String, @Suppress("UNUSED_PARAMETER") storeContainer: StoreContainer) : this(entityType)

    private val fields = LinkedHashMap<String, T.() -> Unit>()

    protected fun enumField(init: T.() -> Unit = {}) = EnumField(init)

    inner class EnumField(private val init: T.() -> Unit) {
        operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadOnlyProperty<Any?, T> {
            fields[property.name] = init
            return ReadOnlyProperty { _, p -> value(p.name) }
        }
    }

    fun value(fieldName: String): T = super.entities().firstOrNull { it.name == fieldName } ?: XdModel.store.transactional {
        super.entities().firstOrNull { it.name == fieldName } ?: new {
            entity.setProperty(XdEnumEntity.NAME, fieldName)
            (fields[fieldName] ?: throw IllegalArgumentException("No $entityType $fieldName")).invoke(this)
        }
    }

    override fun entities(): Sequence<T> {
        fields.keys.forEach { value(it) }
        return super.entities()
    }
}

fun <T : XdEntity> Entity.toXd(): T {
    @Suppress("UNCHECKED_CAST")
    return XdModel.toXd(this) as T
}

object XdModel {
    private val types = ConcurrentHashMap<String, XdEntityType<*>>()
    private val required = ConcurrentHashMap<Class<*>, MutableSet<String>>()
    private val linkPolicies = ConcurrentHashMap<Pair<String, String>, OnDeletePolicy>()
    private val listeners = ConcurrentHashMap<String, MutableList<XdEntityListener<XdEntity>>>()

    val store: FileEntityStore get() = FileEntityStore.instance

    fun register(type: XdEntityType<*>) {
        types[type.entityType] = type
    }

    fun toXd(entity: Entity): XdEntity =
        (types[entity.type] ?: throw IllegalStateException("No entity type ${entity.type} is known")).wrap(entity)

    fun requireProperty(owner: XdEntity, name: String) {
        required.getOrPut(owner.javaClass) { ConcurrentHashMap.newKeySet() } += name
    }

    fun linkPolicy(owner: XdEntity, linkName: String, policy: OnDeletePolicy) {
        linkPolicies[owner.entity.type to linkName] = policy
    }

    @Suppress("UNCHECKED_CAST")
    fun addListener(entityType: String, listener: XdEntityListener<*>) {
        listeners.getOrPut(entityType) { java.util.concurrent.CopyOnWriteArrayList() } += listener as XdEntityListener<XdEntity>
    }

    /** Deletes an entity: links to it are cleared, or their owners deleted where the link cascades. */
    fun delete(x: XdEntity) {
        store.transactional {
            val target = x.entity.id
            if (!x.isRemoved) {
                x.entity.delete()
                for (id in store.allIds()) {
                    val data = store.data(id) ?: continue
                    for ((linkName, targets) in data.links.entries.toList()) {
                        if (target !in targets) continue
                        when (linkPolicies[data.type to linkName]) {
                            OnDeletePolicy.CASCADE -> toXd(store.entity(id)).delete()
                            OnDeletePolicy.FAIL -> throw IllegalStateException("${data.type} $id still links to $target")
                            else -> store.entity(id).deleteLink(linkName, x.entity)
                        }
                    }
                }
            }
        }
    }

    fun clearListeners() = listeners.clear()

    fun install(store: FileEntityStore) {
        store.beforeCommit += ::beforeCommit
        store.afterCommit += ::afterCommit
    }

    private fun beforeCommit(session: StoreSession) {
        for (id in session.changed.keys.toList()) {
            if (id in session.deleted) continue
            val x = toXd(store.entity(id))
            x.beforeFlush()
            required[x.javaClass]?.forEach { name ->
                if (x.entity.getProperty(name).let { it == null || it == "" } && x.entity.getLink(name) == null) {
                    throw ConstraintsValidationException("${x.entity.type}.$name is required")
                }
            }
            val type = types[x.entity.type]
            // Composite indices are checked here only for entities created in the commit, so an
            // update that repeats another entity's key commits without error; the library also
            // enforces these indices when an existing entity changes.
            if (id in session.created && type is XdNaturalEntityType<*>) checkCompositeIndices(type, x)
        }
    }

    private fun <T : XdEntity> checkCompositeIndices(type: XdNaturalEntityType<T>, x: XdEntity) {
        @Suppress("UNCHECKED_CAST") x as T
        type.compositeIndices.forEach { index ->
            val key = index.map { it.get(x) }
            if (type.entities().any { it != x && index.map { p -> p.get(it) } == key }) {
                throw ConstraintsValidationException("${type.entityType} ${index.map { it.name }} must be unique")
            }
        }
    }

    private fun afterCommit(changes: List<EntityChange>) {
        for (change in changes) {
            val data = change.current ?: change.old!!
            val typeListeners = listeners[data.type] ?: continue
            val current = change.current?.let { toXd(store.entity(change.id)) }
            val old = change.old?.let { toXd(StoreEntity(store, change.id, it, change.current?.changedNames(it))) }
            typeListeners.forEach {
                when {
                    old == null -> it.addedSync(current!!)
                    current == null -> it.removedSync(old)
                    else -> it.updatedSync(old, current)
                }
            }
        }
    }
}

/** A commit refused by a rule of the model: a required property empty, or a unique index repeated. */
class ConstraintsValidationException(message: String) : IllegalStateException(message)

/**
 * Only the three sync callbacks exist here, and afterCommit calls them once the commit has been
 * applied; the library's listener also declares async and before-constraints variants, which this
 * stub neither has nor calls.
 */
interface XdEntityListener<in T : XdEntity> {
    fun addedSync(added: T) {}
    fun updatedSync(old: T, current: T) {}
    fun removedSync(removed: T) {}
}
