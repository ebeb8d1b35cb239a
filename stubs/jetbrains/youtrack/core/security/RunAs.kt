// Stand-in for the host's "run as": the body runs with the given user as the thread's principal.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.user.XdUser

fun <T> runAs(user: XdUser, body: () -> T): T {
    principalManager.setTemporaryServerPrincipal(user)
    try {
        return body()
    } finally {
        principalManager.unsetTemporaryServerPrincipal()
    }
}
