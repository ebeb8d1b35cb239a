// Stand-in for the host's user service: the built-in users the launcher seeds on an empty store.
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUser

class UserService {
    val guest: XdUser get() = builtIn("guest")

    val root: XdUser get() = builtIn("root")

    private fun builtIn(login: String) = XdUser.findByLogin(login) ?: throw IllegalStateException("The store has no user $login")
}

val userService = UserService()
