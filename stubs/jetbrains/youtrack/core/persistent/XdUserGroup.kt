// Stand-in for the host's user groups; "All Users" holds every user.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup") {
        const val ALL_USERS = "All Users"
    }

    var name by xdRequiredStringProp()
    private val members by xdLink0_N(XdUser)

    val users: XdQuery<XdUser> get() = if (name == ALL_USERS) XdUser.all() else members
}

val xdAllUsersGroup: XdUserGroup
    get() = XdUserGroup.filter { it.name eq XdUserGroup.ALL_USERS }.firstOrNull()
        ?: XdUserGroup.new { name = XdUserGroup.ALL_USERS }
