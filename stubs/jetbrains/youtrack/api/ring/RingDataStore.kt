// Stand-in for the host's ids of users and projects in the outside user directory: the id is the
// string stored on the user or project as "ringId" (none when it is not stored).
package jetbrains.youtrack.api.ring

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

class RingDataStore {
    fun getUserRingId(user: XdUser): String? = user.entity.getProperty("ringId") as String?

    fun getProjectRingId(project: XdProject): String? = project.entity.getProperty("ringId") as String?
}

val ringDataStore = RingDataStore()
