// Stand-in for the host's hook into imports from other trackers: told of each user imported.
package jetbrains.youtrack.api.plugin

import jetbrains.youtrack.core.persistent.user.XdUser

interface EntityImportListener {
    fun userImported(user: XdUser)
}
