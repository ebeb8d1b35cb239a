// Stand-in for the host's older handle on the signed-in user (the same as the core security one).
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

val loggedInUser: XdUser get() = jetbrains.youtrack.core.security.loggedInUser
