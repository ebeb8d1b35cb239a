// Stand-in for the host's ids of users in the outside user directory: the id is the string stored
// on the user as "ringId" (none when it is not stored).
package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.user.XdUser

class RingDataStore {
    fun getUserRingId(user: XdUser): String? = user.entity.getProperty("ringId") as String?
}

val ringDataStore = RingDataStore()
