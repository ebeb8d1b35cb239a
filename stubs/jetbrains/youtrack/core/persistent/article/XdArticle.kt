// Stand-in for the host's knowledge-base article entity.
package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdArticle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdArticle>("Article")

    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var updated by xdLongProp()
    var deleted by xdBooleanProp()
    var project: XdProject? by xdLink0_1(XdProject)

    val idReadable: String get() = "${project?.shortName}-A-$numberInProject"

    /** Brings a deleted article back. */
    fun restore() {
        deleted = false
    }
}
