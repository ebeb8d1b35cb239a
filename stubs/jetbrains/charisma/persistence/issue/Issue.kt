// Stand-in for the host's REST entity of an issue.
package jetbrains.charisma.persistence.issue

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class Issue : DatabaseEntity() {
    override val xdEntity: XdIssue by entityDelegate()
}
