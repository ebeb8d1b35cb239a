// Stand-in for the host's REST framework resource over every stored entity of one type: list,
// get by id, create from a posted body, update and delete, behind the subclass's access checks.
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.charisma.main.GapStoreProvider
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.findById
import java.lang.reflect.ParameterizedType
import javax.ws.rs.Consumes
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

@Suppress("unused")
open class XodusRootEntitySequenceResource<E : DatabaseEntity, X : XdEntity>(
    private val storeProvider: GapStoreProvider,
    private val entityType: XdEntityType<X>,
    private val securityFilter: (Entity) -> Boolean = defaultSecurityFilter
) {
    /** The REST class E, read from the subclass's type arguments. */
    @Suppress("UNCHECKED_CAST")
    private val restClass: Class<E> = run {
        var type: Class<*> = javaClass
        while ((type.genericSuperclass as? ParameterizedType)?.rawType != XodusRootEntitySequenceResource::class.java) type = type.superclass
        (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<E>
    }

    /** Refuses a read (403) the caller may not make. */
    open fun assertAccess() {}

    /** Refuses a change (403) the caller may not make. */
    open fun assertUpdateAccess() {}

    open val all: Sequence<DatabaseEntity>
        get() = entityType.all().asSequence().map { XodusDatabase.wrap(restClass, it.entity) }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun list(): List<DatabaseEntity> {
        assertAccess()
        return all.filter(securityFilter).toList()
    }

    @GET
    @Path("{id}")
    @Produces(MediaType.APPLICATION_JSON)
    fun get(@PathParam("id") id: String): DatabaseEntity {
        assertAccess()
        return stored(id).also { if (!securityFilter(it)) throw ForbiddenException() }
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun create(body: Entity): DatabaseEntity {
        assertUpdateAccess()
        return XodusDatabase.wrap(restClass, entityType.new().entity).apply { updateFrom(adapt(body as POJO, restClass)) }
    }

    @POST
    @Path("{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    fun update(@PathParam("id") id: String, body: Entity): DatabaseEntity {
        assertAccess()
        assertUpdateAccess()
        val entity = stored(id)
        if (!entity.canUpdate()) throw ForbiddenException()
        return entity.apply { updateFrom(adapt(body as POJO, restClass)) }
    }

    @DELETE
    @Path("{id}")
    fun delete(@PathParam("id") id: String) {
        assertAccess()
        assertUpdateAccess()
        val entity = stored(id)
        if (!entity.canDelete()) throw ForbiddenException()
        entity.xdEntity.delete()
    }

    /** The stored entity of this resource's type with the id; 404 when there is none. */
    private fun stored(id: String): E {
        val xd = try {
            entityType.findById(id)
        } catch (e: RuntimeException) {
            throw NotFoundException("No ${entityType.entityType} $id")
        }
        return XodusDatabase.wrap(restClass, xd.entity)
    }
}
