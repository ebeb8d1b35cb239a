// Stand-in for the host's issue entity.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdStringProp

class XdIssue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssue>("Issue")

    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var created by xdLongProp()
    var updated by xdLongProp()
    var resolved by xdNullableLongProp()
    var deleted by xdBooleanProp()
    var project: XdProject by xdLink1(XdProject)
    var reporter by xdLink1(XdUser)
    var draftOwner: XdUser? by xdLink0_1(XdUser)

    val idReadable: String get() = "${project.shortName}-$numberInProject"

    /** Brings a deleted issue back. */
    fun restore() {
        deleted = false
    }
}
