// Stand-in for the ORM's singleton entity type: get() finds the one entity or creates it.
package kotlinx.dnq.singleton

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.store.container.StoreContainer

abstract class XdSingletonEntityType<T : XdEntity>(entityType: String, storeContainer: StoreContainer) :
    XdNaturalEntityType<T>(entityType, storeContainer) {

    open fun T.initSingleton() {}

    fun get(): T = entities().firstOrNull() ?: XdModel.store.transactional {
        entities().firstOrNull() ?: new { initSingleton() }
    }
}
