// Stand-in for the ORM's queries: lazy sequences over the store, filtered in memory.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlin.reflect.KProperty1

interface XdQuery<T : XdEntity> {
    fun entities(): Sequence<T>
}

class XdSequenceQuery<T : XdEntity>(private val source: () -> Sequence<T>) : XdQuery<T> {
    override fun entities() = source()
}

/** The targets of one to-many link. */
class XdMutableQuery<T : XdEntity>(private val owner: Entity, private val linkName: String) :
    XdQuery<T> {
    @Suppress("UNCHECKED_CAST")
    override fun entities(): Sequence<T> = owner.getLinks(linkName).asSequence().map { XdModel.toXd(it) as T }

    /**
     * Only add is offered here; the library's mutable query also has remove, clear and addAll.
     */
    fun add(entity: T) {
        owner.addLink(linkName, entity.entity)
    }

}

object FilteringContext {
    infix fun <T> T.eq(other: T?): Boolean = this == other
    infix fun <T> T.ne(other: T?): Boolean = this != other
    infix fun <T : Comparable<T>> T?.gt(other: T): Boolean = this != null && this > other
    infix fun <T : Comparable<T>> T?.lt(other: T): Boolean = this != null && this < other

    @JvmName("eq2")
    fun <T> eq(a: T, b: T?): Boolean = a == b

    @JvmName("ne2")
    fun <T> ne(a: T, b: T?): Boolean = a != b
}

fun interface FilterClause2<T> {
    fun test(context: FilteringContext, entity: T): Boolean
}

private fun <T : XdEntity> XdQuery<T>.derive(transform: (Sequence<T>) -> Sequence<T>): XdQuery<T> =
    XdSequenceQuery { transform(entities()) }

/**
 * The clause runs as plain Kotlin on each entity in memory, so any code in it works here; the
 * library instead runs the clause on proxies to build a store query, so clauses that do more than
 * compare properties can behave differently there.
 */
fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> Boolean): XdQuery<T> =
    derive { s -> s.filter { FilteringContext.clause(it) } }

fun <T : XdEntity> XdQuery<T>.filter(clause: FilterClause2<T>): XdQuery<T> =
    derive { s -> s.filter { clause.test(FilteringContext, it) } }

fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = derive { s -> s.filter { node.matches(it.entity) } }

fun <T : XdEntity> XdQuery<T>.size(): Int = entities().count()

val <T : XdEntity> XdQuery<T>.size: Int get() = size()

/**
 * The count is exact here because it walks the whole sequence; in the library roughSize may return
 * an estimate rather than an exact count.
 */
fun <T : XdEntity> XdQuery<T>.roughSize(): Int = size()

fun <T : XdEntity> XdQuery<T>.toList(): List<T> = entities().toList()

fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entities()

fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = entities().firstOrNull()

fun <T : XdEntity> XdQuery<T>.lastOrNull(): T? = entities().lastOrNull()

fun <T : XdEntity, V : Comparable<*>> XdQuery<T>.sortedBy(property: KProperty1<T, V?>, asc: Boolean = true): XdQuery<T> =
    derive { s ->
        @Suppress("UNCHECKED_CAST")
        val comparator = compareBy<T> { property.get(it) as Comparable<Any>? }
        s.sortedWith(if (asc) comparator else comparator.reversed())
    }

fun <T : XdEntity> XdQuery<T>.drop(n: Int): XdQuery<T> = derive { it.drop(n) }

fun <T : XdEntity> XdQuery<T>.take(n: Int): XdQuery<T> = derive { it.take(n) }

fun <T : XdEntity> XdQuery<T>.reversed(): XdQuery<T> = derive { it.toList().asReversed().asSequence() }

fun <T : XdEntity> XdQuery<T>.exclude(entity: T): XdQuery<T> = derive { s -> s.filter { it != entity } }

operator fun <T : XdEntity> XdQuery<T>.contains(entity: T): Boolean = entities().any { it == entity }

fun <T : XdEntity, S : XdEntity> XdQuery<T>.mapDistinct(mapping: (T) -> S?): XdQuery<S> =
    XdSequenceQuery { entities().mapNotNull(mapping).distinct() }

fun <T : XdEntity, S : XdEntity> XdQuery<T>.flatMapDistinct(mapping: (T) -> XdQuery<S>): XdQuery<S> =
    XdSequenceQuery { entities().flatMap { mapping(it).entities() }.distinct() }

