// Stand-in for the ORM's utilities.
package kotlinx.dnq.util

import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.StoreEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlin.reflect.KProperty

/** Whether the property differs from the committed value; on the old side of a change, whether the change touched it. */
fun XdEntity.hasChanges(property: KProperty<*>): Boolean {
    (entity as StoreEntity).changedNames?.let { return property.name in it }
    val id = entity.id as PersistentEntityId
    val current = XdModel.store.data(id)
    return current != null && property.name in current.changedNames(XdModel.store.committedData(id))
}

fun <T : XdEntity> XdEntityType<T>.findById(id: String): T {
    val entity = XdModel.store.entity(PersistentEntityId.parse(id))
    require(entity.type == entityType && !entity.isRemoved) { "No $entityType $id" }
    return wrap(entity)
}
