// Stand-in for the host's access check of REST resources: a refused caller gets 403.
package jetbrains.charisma.persistent.security

import javax.ws.rs.ForbiddenException

fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException("You have no access to the requested resource")
}
