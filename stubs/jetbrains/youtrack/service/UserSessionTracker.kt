// Stand-in for the host's session tracker: the users the sign-in filter saw in the last minutes.
package jetbrains.youtrack.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class UserSessionTracker {
    private val lastSeen = ConcurrentHashMap<String, Long>()

    fun seen(login: String) {
        lastSeen[login] = System.currentTimeMillis()
    }

    val onlineCount: Int
        get() {
            val since = System.currentTimeMillis() - ONLINE_PERIOD
            return lastSeen.values.count { it >= since }
        }

    companion object {
        val ONLINE_PERIOD = TimeUnit.MINUTES.toMillis(5)
    }
}

val userSessionTracker = UserSessionTracker()
