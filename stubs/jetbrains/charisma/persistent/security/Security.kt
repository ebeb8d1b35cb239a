// Stand-in for the host's older security helpers, thin forms over the core security stand-in.
package jetbrains.charisma.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import javax.ws.rs.ForbiddenException

fun hasPermission(user: XdUser, permission: Permission): Boolean = security.hasPermission(user, permission)

/** Refuses the call (403) unless it is allowed. */
fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException()
}
