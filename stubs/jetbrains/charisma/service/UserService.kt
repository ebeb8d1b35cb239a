// Stand-in for the host's user service: the built-in users the launcher seeds.
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser

class UserService {
    val guest: XdUser get() = XdUser.findByLogin("guest") ?: throw IllegalStateException("No guest user")

    val root: XdUser get() = XdUser.findByLogin("root") ?: throw IllegalStateException("No root user")
}

val userService = UserService()
