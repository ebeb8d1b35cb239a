// Stand-in for the host's project entity. The stand-in keeps the project type as a plain name.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdProject(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project") {
        fun findByKey(shortName: String): XdProject? = filter { it.shortName eq shortName }.firstOrNull()
    }

    var shortName by xdRequiredStringProp()
    var name by xdStringProp()
    var archived by xdBooleanProp()
    var isDemo by xdBooleanProp()
    var restricted by xdBooleanProp()

    val type: XdProjectType get() = XdProjectType.valueOf((entity.getProperty("type") as String?) ?: XdProjectType.DEFAULT.name)

    /** The project's issues, in creation order. */
    val issues: XdQuery<XdIssue> get() = XdIssue.filter { it.project eq this@XdProject }
}

enum class XdProjectType { DEFAULT, HELPDESK }
