// Stand-in for the host's security and sign-in (not rebuilt): the signed-in user is the one the
// host's sign-in filter names; permissions are the ones stored on the user, and root holds all.
// A permission in one project only is stored as PERMISSION:SHORTNAME (e.g. READ_ISSUE:DEMO).
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.toList

enum class Permission { ADMIN_READ_APP, ADMIN_UPDATE_APP, UPDATE_USER, DELETE_USER, READ_ISSUE, DELETE_ISSUE }

enum class Operation(val permission: Permission) { READ(Permission.READ_ISSUE), DELETE(Permission.DELETE_ISSUE) }

class Security {
    fun hasPermission(user: XdUser, permission: Permission): Boolean =
        user.login == "root" || permission.name in user.permissions.orEmpty().split(',').map { it.trim() }

    /** Held everywhere, or in this project only. */
    fun hasPermission(user: XdUser, permission: Permission, project: XdProject): Boolean =
        hasPermission(user, permission) || "${permission.name}:${project.shortName}" in user.permissions.orEmpty().split(',').map { it.trim() }

    /** The projects in which the user holds the permission; archived ones only when asked for. */
    fun getProjects(user: XdUser, permission: Permission, includeArchived: Boolean): List<XdProject> =
        XdProject.all().toList().filter { (includeArchived || !it.archived) && hasPermission(user, permission, it) }

    /** The signed-in user may read or delete an article that is not deleted when they hold the permission in its project. */
    fun isAccessible(article: XdArticle, operation: Operation): Boolean =
        !article.deleted && article.project?.let { hasPermission(loggedInUser, operation.permission, it) } == true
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
