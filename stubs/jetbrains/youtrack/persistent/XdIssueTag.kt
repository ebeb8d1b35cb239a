// Stand-in for the host's issue tags: a tag has a name and an owner, and is shown to the user
// groups permitted to read it; an issue keeps its tags in the link "tags".
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdUserGroup
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdIssueTag(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueTag>("IssueTag") {
        /** The owner's tag of that name, created when the owner has none. */
        fun findOrCreate(owner: XdUser, name: String): XdIssueTag? =
            filter { (it.owner eq owner) and (it.name eq name) }.firstOrNull() ?: new {
                this.owner = owner
                this.name = name
            }
    }

    var name by xdRequiredStringProp()
    var owner by xdLink1(XdUser)
    val permittedReadUserGroups by xdLink0_N(XdUserGroup)
    var cssClass by xdIntProp()
}

val XdIssue.tags: XdMutableQuery<XdIssueTag> get() = XdMutableQuery(entity, "tags")
