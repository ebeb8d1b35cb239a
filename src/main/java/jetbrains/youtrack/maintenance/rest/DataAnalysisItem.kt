/*
 * Maps a stored analysis item to a REST entity with a type, a data string, the submitting user and
 * a timestamp.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.maintenance.statisics.XdAnalysisItem

open class DataAnalysisItem : DatabaseEntity() {
    override val xdEntity: XdAnalysisItem by entityDelegate()

    var timestamp: Long by long()

    var user: User? by directed(User::class.java)

    var type: String? by string()

    var data: String? by string()

    /**
     * Only type and data are copied from the request. The user and timestamp are always set on the
     * server, so a user or time sent by the client is ignored.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        that as DataAnalysisItem
        apply(that, DataAnalysisItem::type)
        apply(that, DataAnalysisItem::data)
        // With no one logged in, the user is set to null.
        user = loggedInUserOrNull?.let { XodusDatabase.wrap(User::class.java, it.entity) }
        timestamp = System.currentTimeMillis()
    }

    override fun isAccessible() = true
}
