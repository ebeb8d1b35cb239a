/*
 * Holds the results of a search debug run as a singleton REST entity: the query tree at several
 * stages, the iterable that ran, timings and cursor-advance counts. Fields marked JsonIgnore stay
 * server-side, while iterableClass and hasIterable report on the iterable without serializing it.
 */
package jetbrains.youtrack.maintenance.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.youtrack.gaprest.util.SingletonEntity

class SearchDebugResponse() : SingletonEntity() {
    var initialTree: String? = null
    // Entity Iterable
    @get:JsonIgnore
    var iterable: Iterable<Entity>? = null
    /**
     * Null when no iterable is set; otherwise the runtime class's canonical name, which Java
     * leaves null for anonymous or local classes.
     */
    val iterableClass: String? get() = iterable?.javaClass?.canonicalName

    @get:JsonIgnore
    lateinit var treeKeepingEntityIterable: TreeKeepingEntityIterable
    @get:JsonIgnore
    val parameters: HashMap<String, Any> = HashMap()

    // Performance details
    val timings: LinkedHashMap<String, String> = LinkedHashMap()

    var count: Int = 0

    var cursorAdvances = 0
    var cursorAdvancesForFirst = 0
    var averageCursorAdvances = 0.0

    var advancesPerType: String? = null
    var advancesPerIterable: String? = null

    var recoveredIterableFromHandle: String? = null
    val hasIterable: Boolean get() = iterable != null

    var optimizedTree: String? = null
    var sourceTree: String? = null

    override fun isAccessible() = true
}
