// Stand-in for the host's entity store: every entity lives in memory and in one folder on disk
// (entities.json and meta.json, rewritten atomically on each commit; the README gives the format).
// Each thread works in its own session: reads see its uncommitted changes, a commit publishes them.
package jetbrains.exodus.entitystore

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import jetbrains.exodus.backup.BackupStrategy
import jetbrains.exodus.backup.Backupable
import jetbrains.exodus.backup.FileDescriptor
import jetbrains.exodus.backup.VirtualFileDescriptor
import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.core.execution.ThreadJobProcessor
import jetbrains.exodus.crypto.StreamCipherProvider
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.EnvironmentStatistics
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class EntityData(
    val type: String,
    val props: MutableMap<String, Comparable<*>> = LinkedHashMap(),
    val links: MutableMap<String, MutableList<PersistentEntityId>> = LinkedHashMap()
) {
    fun copy() = EntityData(type, LinkedHashMap(props), links.mapValuesTo(LinkedHashMap()) { it.value.toMutableList() })

    fun changedNames(other: EntityData?): Set<String> {
        if (other == null) return props.keys + links.keys
        return (props.keys + other.props.keys).filter { props[it] != other.props[it] }.toSet() +
                (links.keys + other.links.keys).filter { links[it].orEmpty() != other.links[it].orEmpty() }
    }
}

/** One committed change: old is null for a created entity, current is null for a deleted one. */
class EntityChange(val id: PersistentEntityId, val old: EntityData?, val current: EntityData?)

class StoreSession(val store: FileEntityStore, private val readonly: Boolean) : StoreTransaction {
    val changed = LinkedHashMap<PersistentEntityId, EntityData>()
    val created = LinkedHashSet<PersistentEntityId>()
    val deleted = LinkedHashSet<PersistentEntityId>()

    override fun isReadonly() = readonly

    val isDirty: Boolean get() = changed.isNotEmpty() || deleted.isNotEmpty()

    fun clear() {
        changed.clear()
        created.clear()
        deleted.clear()
    }
}

class FileEntityStore(private val folder: File) : PersistentEntityStore, Backupable {
    private val mapper = ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
    private val types = mutableListOf<String>()
    private val linkNames = mutableListOf<String>()
    private val nextIds = HashMap<String, Long>()
    private val committed = ConcurrentHashMap<PersistentEntityId, EntityData>()
    private val sessions = ThreadLocal<StoreSession?>()
    private val transactions = AtomicLong()
    private val openedAt = System.currentTimeMillis()
    private var transactionsAtOpen = 0L
    private val asyncProcessor = ThreadJobProcessor("EntityStoreAsyncProcessor")

    /** Held while a commit publishes and writes; a backup holds it to read a consistent folder. */
    val commitLock = ReentrantLock()

    /** Run before a session's changes are published; they may throw to refuse the commit. */
    val beforeCommit = mutableListOf<(StoreSession) -> Unit>()

    /** Run after a commit, outside the committing session. */
    val afterCommit = mutableListOf<(List<EntityChange>) -> Unit>()

    private val queryCache = ConcurrentHashMap<String, List<PersistentEntityId>>()
    private val cacheHits = AtomicLong()
    private val cacheMisses = AtomicLong()

    init {
        folder.mkdirs()
        load()
    }

    // ---- sessions

    fun <T> transactional(readonly: Boolean = false, block: () -> T): T {
        if (sessions.get() != null) return block()
        val session = StoreSession(this, readonly)
        sessions.set(session)
        val changes: List<EntityChange>
        val result: T
        try {
            result = block()
            changes = commit(session)
        } finally {
            sessions.set(null)
        }
        fireAfterCommit(changes)
        return result
    }

    /** Publishes the current session's changes and keeps the session open. */
    fun flush() {
        val session = sessions.get() ?: return
        fireAfterCommit(commit(session))
    }

    private fun fireAfterCommit(changes: List<EntityChange>) {
        if (changes.isNotEmpty()) afterCommit.forEach { it(changes) }
    }

    private fun commit(session: StoreSession): List<EntityChange> {
        if (!session.isDirty) return emptyList()
        if (session.isReadonly) throw IllegalStateException("Can't write in a read-only transaction")
        try {
            beforeCommit.forEach { it(session) }
        } catch (t: Throwable) {
            session.clear()
            throw t
        }
        val changes = ArrayList<EntityChange>()
        commitLock.withLock {
            session.changed.forEach { (id, data) ->
                if (id !in session.deleted) changes += EntityChange(id, committed.put(id, data), data)
            }
            session.deleted.forEach { id -> committed.remove(id)?.let { changes += EntityChange(id, it, null) } }
            changes.forEach { queryCache.remove(typeName(it.id.typeId)) }
            transactions.incrementAndGet()
            session.clear()
            persist()
        }
        return changes
    }

    private fun <T> write(block: (StoreSession) -> T): T {
        val session = sessions.get()
        return if (session != null) block(session) else transactional { block(sessions.get()!!) }
    }

    // ---- entities

    fun data(id: PersistentEntityId): EntityData? {
        val session = sessions.get()
        if (session != null) {
            if (id in session.deleted) return null
            session.changed[id]?.let { return it }
        }
        return committed[id]
    }

    fun committedData(id: PersistentEntityId): EntityData? = committed[id]

    private fun writable(session: StoreSession, id: PersistentEntityId): EntityData {
        if (id in session.deleted) throw EntityRemovedInDatabaseException(typeName(id.typeId), id)
        return session.changed.getOrPut(id) {
            committed[id]?.copy() ?: throw EntityRemovedInDatabaseException(typeName(id.typeId), id)
        }
    }

    fun entity(id: PersistentEntityId): StoreEntity = StoreEntity(this, id)

    fun newEntity(type: String): StoreEntity = write { session ->
        val typeId = typeId(type)
        val id = synchronized(nextIds) {
            val local = nextIds[type] ?: 0L
            nextIds[type] = local + 1
            PersistentEntityId(typeId, local)
        }
        session.changed[id] = EntityData(type)
        session.created += id
        entity(id)
    }

    fun isNew(id: PersistentEntityId) = sessions.get()?.created?.contains(id) == true

    /** Writing the value a property already holds is no change. */
    fun setProperty(id: PersistentEntityId, name: String, value: Comparable<*>?): Boolean = write { session ->
        data(id)?.let { if (it.props[name] == value) return@write false }
        val props = writable(session, id).props
        if (value == null) props.remove(name) != null else props.put(name, value) != value
    }

    fun setLinks(id: PersistentEntityId, name: String, change: (MutableList<PersistentEntityId>) -> Boolean): Boolean =
        write { session ->
            synchronized(linkNames) { if (name !in linkNames) linkNames += name }
            val links = writable(session, id).links
            val list = links.getOrPut(name) { mutableListOf() }
            change(list).also { if (list.isEmpty()) links.remove(name) }
        }

    fun delete(id: PersistentEntityId): Boolean = write { session ->
        if (data(id) == null) return@write false
        if (session.created.remove(id)) session.changed.remove(id) else session.deleted += id
        true
    }

    /** Ids of all entities of a type in creation order; committed lists are served from the query cache. */
    fun entityIds(type: String): List<PersistentEntityId> {
        val typeId = synchronized(types) { types.indexOf(type) }
        var base = queryCache[type]
        if (base == null) {
            cacheMisses.incrementAndGet()
            base = committed.keys.filter { it.typeId == typeId }.sorted()
            queryCache[type] = base
        } else {
            cacheHits.incrementAndGet()
        }
        val session = sessions.get() ?: return base
        if (session.created.isEmpty() && session.deleted.isEmpty()) return base
        return base.filter { it !in session.deleted } + session.created.filter { it.typeId == typeId }
    }

    /** Every live entity id, for scans such as inbound links. */
    fun allIds(): List<PersistentEntityId> {
        val session = sessions.get()
        return (committed.keys + (session?.created ?: emptySet())).filter { data(it) != null }.sorted()
    }

    fun typeId(type: String): Int = synchronized(types) {
        types.indexOf(type).takeIf { it >= 0 } ?: types.size.also { types += type }
    }

    fun typeName(typeId: Int): String = synchronized(types) {
        types.getOrNull(typeId) ?: throw EntityStoreException("Unknown entity type id $typeId")
    }

    // ---- the PersistentEntityStore surface

    override fun getLocation(): String = folder.path

    override fun getAsyncProcessor(): JobProcessor = asyncProcessor

    override fun getAndCheckCurrentTransaction(): StoreTransaction =
        sessions.get() ?: throw IllegalStateException("No transaction is open on this thread")

    override fun getAllLinkNames(txn: StoreTransaction): Iterable<String> = synchronized(linkNames) { linkNames.toList() }

    override fun getLinkId(txn: StoreTransaction, linkName: String, allowCreate: Boolean): Int = synchronized(linkNames) {
        linkNames.indexOf(linkName).takeIf { it >= 0 || !allowCreate } ?: linkNames.size.also { linkNames += linkName }
    }

    override fun getEntityType(txn: StoreTransaction, entityTypeId: Int): String = typeName(entityTypeId)

    override fun getUsableSpace(): Long = folder.usableSpace

    override fun getEntityIterableCache(): EntityIterableCache = object : EntityIterableCache {
        override fun count() = queryCache.size
        override fun getStats() = EntityIterableCache.Stats {
            val hits = cacheHits.get()
            val total = hits + cacheMisses.get()
            if (total == 0L) 0.0 else hits.toDouble() / total
        }
    }

    /**
     * The blob cache hit rate is fixed at zero in this stub, since the store keeps no blobs; a
     * real Xodus blob vault reports the hit rate of its string content cache.
     */
    override fun getBlobVault(): BlobVault = BlobVault { 0.0 }

    override fun getEnvironment(): Environment = object : Environment {
        // This stub always reports an unencrypted environment: the key and cipher provider are
        // null and the basic IV is zero, whereas a Xodus environment set up for encryption returns
        // its configured key, IV and cipher provider.
        override fun getCipherKey(): ByteArray? = null
        override fun getCipherBasicIV() = 0L
        override fun getCipherProvider(): StreamCipherProvider? = null
        override fun getStatistics() = EnvironmentStatistics { type ->
            when (type) {
                EnvironmentStatistics.Type.TRANSACTIONS -> statisticsItem(transactions.get()) {
                    val seconds = (System.currentTimeMillis() - openedAt) / 1000.0
                    if (seconds <= 0) 0.0 else (transactions.get() - transactionsAtOpen) / seconds
                }
                EnvironmentStatistics.Type.DISK_USAGE -> statisticsItem(diskUsage()) { 0.0 }
            }
        }
    }

    private fun statisticsItem(total: Long, mean: () -> Double) = object : EnvironmentStatistics.Item {
        override fun getTotal() = total
        override fun getMean() = mean()
    }

    fun diskUsage(): Long = folder.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** The files that hold the store, for a backup. */
    fun files(): List<File> = listOf(File(folder, META), File(folder, ENTITIES)).filter { it.exists() }

    /** A backup archives files() while it holds commitLock, so no commit rewrites them meanwhile. */
    override fun getBackupStrategy(): BackupStrategy = object : BackupStrategy() {
        override fun beforeBackup() = commitLock.lock()

        override fun getContents(): Iterable<VirtualFileDescriptor> = files().map { FileDescriptor(it, "") }

        override fun afterBackup() {
            if (commitLock.isHeldByCurrentThread) commitLock.unlock()
        }
    }

    fun close() {
        asyncProcessor.finish()
    }

    // ---- files

    private fun load() {
        val metaFile = File(folder, META)
        if (metaFile.exists()) {
            val meta = mapper.readTree(metaFile)
            meta["types"]?.forEach { types += it.asText() }
            meta["links"]?.forEach { linkNames += it.asText() }
            meta["nextIds"]?.fields()?.forEach { nextIds[it.key] = it.value.asLong() }
            transactions.set(meta["transactions"]?.asLong() ?: 0)
        }
        transactionsAtOpen = transactions.get()
        val entitiesFile = File(folder, ENTITIES)
        if (!entitiesFile.exists()) return
        val root = mapper.readTree(entitiesFile)
        root.fields().forEach { (type, list) ->
            val typeId = typeId(type)
            list.forEach { node ->
                val data = EntityData(type)
                val localId = node["@id"]?.asLong() ?: (nextIds[type] ?: 0L)
                node.fields().forEach { (name, value) ->
                    when {
                        name == "@id" -> {}
                        name == "@links" -> value.fields().forEach { (link, targets) ->
                            if (link !in linkNames) linkNames += link
                            data.links[link] = (if (targets.isArray) targets.toList() else listOf(targets))
                                .map { reference(it.asText()) }.toMutableList()
                        }
                        value.isNull -> {}
                        value.isBoolean -> data.props[name] = value.booleanValue()
                        value.isIntegralNumber -> data.props[name] = value.longValue()
                        value.isNumber -> data.props[name] = value.doubleValue()
                        value.isTextual -> data.props[name] = value.textValue()
                        else -> throw EntityStoreException("$type.$name: only strings, numbers and booleans can be stored")
                    }
                }
                committed[PersistentEntityId(typeId, localId)] = data
                if (localId >= (nextIds[type] ?: 0L)) nextIds[type] = localId + 1
            }
        }
    }

    private fun reference(text: String): PersistentEntityId {
        val colon = text.lastIndexOf(':')
        if (colon <= 0) throw EntityStoreException("A link target is written Type:id, not $text")
        return PersistentEntityId(typeId(text.substring(0, colon)), text.substring(colon + 1).toLong())
    }

    private fun persist() {
        val byType = LinkedHashMap<String, MutableList<Map<String, Any?>>>()
        committed.entries.sortedBy { it.key }.forEach { (id, data) ->
            val node = LinkedHashMap<String, Any?>()
            node["@id"] = id.localId
            node.putAll(data.props)
            if (data.links.isNotEmpty()) {
                node["@links"] = data.links.mapValues { (_, targets) -> targets.map { "${typeName(it.typeId)}:${it.localId}" } }
            }
            byType.getOrPut(data.type) { mutableListOf() } += node
        }
        val meta = linkedMapOf(
            "types" to types.toList(), "links" to linkNames.toList(),
            "nextIds" to synchronized(nextIds) { HashMap(nextIds) }, "transactions" to transactions.get()
        )
        writeAtomically(File(folder, ENTITIES), byType)
        writeAtomically(File(folder, META), meta)
    }

    private fun writeAtomically(file: File, value: Any) {
        val tmp = File(folder, file.name + ".tmp")
        mapper.writeValue(tmp, value)
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    companion object {
        const val ENTITIES = "entities.json"
        const val META = "meta.json"

        /** The store the host opened. */
        @Volatile
        lateinit var instance: FileEntityStore
    }
}

/** A handle on one entity; reads see the thread's session. A snapshot handle reads fixed old data. */
class StoreEntity(
    private val store: FileEntityStore,
    private val id: PersistentEntityId,
    private val snapshot: EntityData? = null,
    val changedNames: Set<String>? = null
) : TransientEntity {
    private fun data(): EntityData = snapshot ?: store.data(id)
        ?: throw EntityRemovedInDatabaseException(store.typeName(id.typeId), id)

    override fun getId(): PersistentEntityId = id

    override fun getType(): String = snapshot?.type ?: store.typeName(id.typeId)

    override fun getProperty(name: String): Comparable<*>? = data().props[name]

    override fun setProperty(name: String, value: Comparable<*>): Boolean = store.setProperty(id, name, value)

    override fun deleteProperty(name: String): Boolean = store.setProperty(id, name, null)

    override fun getPropertyNames(): List<String> = data().props.keys.toList()

    override fun getLink(linkName: String): Entity? = data().links[linkName]?.firstOrNull()?.let { store.entity(it) }

    override fun getLinks(linkName: String): Iterable<Entity> =
        data().links[linkName].orEmpty().filter { store.data(it) != null }.map { store.entity(it) }

    override fun addLink(linkName: String, target: Entity): Boolean =
        store.setLinks(id, linkName) { if (target.id in it) false else it.add(target.id as PersistentEntityId) }

    override fun deleteLink(linkName: String, target: Entity): Boolean = store.setLinks(id, linkName) { it.remove(target.id) }

    override fun setLink(linkName: String, target: Entity?) {
        store.setLinks(id, linkName) { list ->
            list.clear()
            if (target != null) list += target.id as PersistentEntityId
            true
        }
    }

    override fun getLinkNames(): List<String> = data().links.keys.toList()

    override fun delete(): Boolean = store.delete(id)

    override fun isNew(): Boolean = store.isNew(id)

    override fun isRemoved(): Boolean = snapshot == null && store.data(id) == null

    override fun equals(other: Any?) = other is Entity && other.id == id

    override fun hashCode() = id.hashCode()

    override fun toString() = "${getType()}[$id]"
}
