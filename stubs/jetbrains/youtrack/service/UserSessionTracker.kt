// Stand-in for the host's session tracker: the users the sign-in filter saw in the last minutes.
package jetbrains.youtrack.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class UserSessionTracker {
    private val lastSeen = ConcurrentHashMap<String, Long>()
    private val maxOnline = AtomicInteger()

    fun seen(login: String) {
        lastSeen[login] = System.currentTimeMillis()
        maxOnline.accumulateAndGet(onlineCount) { a, b -> maxOf(a, b) }
    }

    /** The most users online at once since the start. */
    val maxOnlineCount: Int get() = maxOnline.get()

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
