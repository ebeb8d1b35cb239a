// Stand-in for the host's user service: the built-in users of the store.
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser

class UserService {
    val root: XdUser get() = XdUser.findByLogin("root") ?: throw IllegalStateException("The store has no root user")
}

val userService = UserService()
