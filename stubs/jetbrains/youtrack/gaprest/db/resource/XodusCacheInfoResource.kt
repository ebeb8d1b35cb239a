// Stand-in for the host's REST framework resource that shows the entity store's query cache.
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.charisma.main.GapStoreProvider
import jetbrains.exodus.entitystore.EntityIterableCache
import jetbrains.youtrack.gaprest.util.SingletonEntity
import javax.ws.rs.GET
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

open class XodusCacheInfoResource(private val storeProvider: GapStoreProvider) {
    /** Refuses the call (403) when the caller may not see the cache. */
    open fun assertAccess() {}

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): XodusCacheInfo {
        assertAccess()
        return XodusCacheInfo(storeProvider.store.entityIterableCache)
    }
}

/** The figures of the query cache when it was read: cached results and the share of queries it answered. */
class XodusCacheInfo(cache: EntityIterableCache) : SingletonEntity() {
    val count: Int = cache.count()
    val hitRate: Double = cache.stats.hitRate
}
