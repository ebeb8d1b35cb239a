// Stand-in for the host's directory of ring ids: a user's or project's ring id is the "ringId"
// value stored on it; null when none is stored.
package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

class RingDataStore {
    fun getUserRingId(user: XdUser): String? = user.entity.getProperty(RING_ID) as String?

    fun getProjectRingId(project: XdProject): String? = project.entity.getProperty(RING_ID) as String?

    companion object {
        const val RING_ID = "ringId"
    }
}

val ringDataStore = RingDataStore()
