// Stand-in for the host's user service: the built-in users.
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser

class UserService {
    /** The administrator the host seeds. */
    val root: XdUser get() = XdUser.findByLogin("root") ?: throw IllegalStateException("No user root")
}

val userService = UserService()
