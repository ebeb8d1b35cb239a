// Stand-in for the host's REST framework resource parts for collections: a resource that lists a
// sequence and serves each element's resource at {id}, and one that removes its entity.
package jetbrains.gap.resource.components

import jetbrains.gap.resource.Entity
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

interface SequenceGetter<T : Entity> {
    fun getAll(): Sequence<T>

    fun getElementResource(element: T): Any

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    fun list(): List<T> = getAll().toList()

    @Path("{id}")
    fun element(@PathParam("id") id: String): Any =
        getElementResource(getAll().firstOrNull { it.id == id } ?: throw NotFoundException("No element $id"))
}

/** Removing sets the entity to null once the caller may delete it. */
interface EntityRemover<T : Entity?> {
    fun doSet(value: T?): T?

    fun doDelete(): T? = doSet(null)

    fun assertDeleteAccess() {}

    fun delete(): Response {
        assertDeleteAccess()
        doDelete()
        return Response.ok().build()
    }
}
