// Stand-in for the host's settings of the cleanup of deleted issues and articles: how long a
// deleted one is kept, and how long one cleanup run may take.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdLongProp
import java.util.concurrent.TimeUnit

class XdDeleteIssuesConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdDeleteIssuesConfig>("DeleteIssuesConfig", LegacyStoreContainer) {
        override fun XdDeleteIssuesConfig.initSingleton() {
            retentionMillis = TimeUnit.DAYS.toMillis(30)
            deletionTimeout = TimeUnit.MINUTES.toMillis(10)
        }
    }

    var retentionMillis by xdLongProp()
    var deletionTimeout by xdLongProp()
}
