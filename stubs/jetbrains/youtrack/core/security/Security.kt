// Stand-in for the host's security and sign-in (not rebuilt): the signed-in user is the one the
// host's sign-in filter names; permissions are the ones stored on the user, and root holds all.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser

enum class Permission { ADMIN_READ_APP, ADMIN_UPDATE_APP, UPDATE_USER, DELETE_USER, READ_ISSUE, DELETE_ISSUE }

class Security {
    fun hasPermission(user: XdUser, permission: Permission): Boolean =
        user.login == "root" || permission.name in user.permissions.orEmpty().split(',').map { it.trim() }
}

val security = Security()

class PrincipalManager {
    private val signedIn = ThreadLocal<XdUser?>()
    private val temporary = ThreadLocal<XdUser?>()

    val principal: XdUser? get() = temporary.get() ?: signedIn.get()

    fun signIn(user: XdUser?) = signedIn.set(user)

    fun setTemporaryServerPrincipal(user: XdUser) = temporary.set(user)

    fun unsetTemporaryServerPrincipal() = temporary.remove()
}

val principalManager = PrincipalManager()

val loggedInUserOrNull: XdUser? get() = principalManager.principal

val loggedInUser: XdUser get() = principalManager.principal ?: throw IllegalStateException("No user is signed in")
