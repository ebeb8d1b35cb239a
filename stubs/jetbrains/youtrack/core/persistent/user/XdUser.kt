// Stand-in for the host's user entity. The stand-in keeps the user's type as a plain name
// ("REPORTER", "AGENT", "STANDARD_USER") and the global permissions it holds as a comma list.
package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.filter
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User") {
        val allUsers: XdQuery<XdUser> get() = all()

        fun findByLogin(login: String): XdUser? = filter { it.login eq login }.firstOrNull()
    }

    var login by xdRequiredStringProp()
    var registered by xdLongProp()
    var banned by xdBooleanProp()
    var banBadge by xdStringProp()
    var permissions by xdStringProp()

    val type: XdUserType get() = XdUserType.valueOf((entity.getProperty("type") as String?) ?: XdUserType.STANDARD_USER.name)

    val isGuest: Boolean get() = login == "guest"
}

enum class XdUserType { REPORTER, AGENT, STANDARD_USER }
