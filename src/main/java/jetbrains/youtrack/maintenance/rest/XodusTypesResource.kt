/*
 * Admin JSON endpoint: a POST to admin/xodusTypes/ids returns a new XodusIdsQuery with names
 * resolved from the request body.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.pojo.POJO
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.core.security.Permission

@Path("admin/xodusTypes")
@Produces("application/json")
class XodusTypesResource : Resource<XodusIdsQuery> {

    @POST
    @Path("ids")
    @Produces("application/json")
    fun queryIds(entity: Entity): Entity {
        // This check runs before any access to the store.
        assertAccess(hasPermission(loggedInUser, Permission.ADMIN_READ_APP))
        val result = XodusIdsQuery()
        // The body is cast to POJO and adapted to XodusIdsQuery so updateFrom can read its lists.
        result.updateFrom(adapt(entity as POJO, XodusIdsQuery::class.java))
        return result
    }
}
