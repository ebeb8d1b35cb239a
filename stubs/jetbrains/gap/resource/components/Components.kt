// Stand-in for the host's REST framework resource parts.
package jetbrains.gap.resource.components

import jetbrains.gap.resource.Entity
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

/** A resource that reads one entity: 404 when there is none, 403 when the caller may not see it. */
interface EntityGetter<T : Entity?> {
    fun doGet(): T?

    fun assertCanAccess() {}

    fun getEntity(): Entity {
        assertCanAccess()
        val entity = doGet() ?: throw NotFoundException()
        if (!entity.accessible()) throw ForbiddenException()
        return entity
    }
}
