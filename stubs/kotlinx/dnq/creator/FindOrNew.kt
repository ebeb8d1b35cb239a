// Stand-in for the ORM's find-or-create.
package kotlinx.dnq.creator

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdNaturalEntityType

/**
 * Runs init on a new entity, then keeps it only if no other entity of the type has the same
 * values in the type's composite indices; otherwise the new one is dropped and the old one returned.
 */
fun <T : XdEntity> XdNaturalEntityType<T>.findOrNew(init: T.() -> Unit): T = XdModel.store.transactional {
    val probe = new(init)
    val match = compositeIndices.firstNotNullOfOrNull { index ->
        entities().firstOrNull { it != probe && index.all { p -> p.get(it) == p.get(probe) } }
    }
    if (match != null) {
        probe.entity.delete()
        match
    } else {
        probe
    }
}
