/*
 * Turns numeric Xodus link ids and entity type ids from a client into names, using the store's
 * current transaction. updateFrom fills both lists from the incoming entity, and a list the
 * request did not provide becomes empty.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.exodus.entitystore.EntityStoreException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class XodusIdsQuery : SingletonEntity() {
    override val id: String
        get() = javaClass.name

    var linkIds: List<LinkInfo> by nullableDelegate()
    var typeIds: List<LinkInfo> by nullableDelegate()

    override fun updateFrom(that: Entity) {
        val store = persistentEntityStore
        // Both lookups below share this transaction.
        val txn = store.andCheckCurrentTransaction

        if (that.provides(XodusIdsQuery::linkIds)) {
            // Maps every link's id to its name. An id that is not in the map gets a LinkInfo with
            // an empty name.
            val names = mutableMapOf<Int, String>()
            for (linkName in store.getAllLinkNames(txn)) {
                names[store.getLinkId(txn, linkName, false)] = linkName
            }
            linkIds = (that as XodusIdsQuery).linkIds.map {
                val linkName = names[it.linkId]
                if (linkName == null) LinkInfo(it.linkId) else LinkInfo(it.linkId, linkName)
            }
        } else {
            linkIds = emptyList()
        }

        if (that.provides(XodusIdsQuery::typeIds)) {
            typeIds = (that as XodusIdsQuery).typeIds.map {
                val entityTypeId = it.linkId
                // Negative ids, and ids that the store rejects with EntityStoreException, resolve
                // to an empty name instead of failing the request.
                val entityType = if (entityTypeId < 0) "" else
                    try {
                        store.getEntityType(txn, entityTypeId)
                    } catch (ex: EntityStoreException) {
                        ""
                    }
                LinkInfo(entityTypeId, entityType)
            }
        } else {
            typeIds = emptyList()
        }
    }
}
