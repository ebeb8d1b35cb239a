// Stand-in for the host's REST resource over one stored entity: GET answers it as a T, POST changes
// it from the request body, read as a detached T.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adaptMap
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import javax.ws.rs.Consumes
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import kotlin.reflect.KClass

abstract class YouTrackSingletonResource<T : DatabaseEntity>(private val type: KClass<T>) {
    abstract val value: TransientEntity

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun get(): T = XodusDatabase.wrap(type.java, value).also { if (!it.accessible()) throw ForbiddenException() }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun update(body: Entity): T {
        val entity = get()
        if (!entity.canUpdate()) throw ForbiddenException()
        entity.updateFrom((body as POJO).map.adaptMap(type.java))
        return entity
    }
}
