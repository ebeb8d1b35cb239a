/*
 * Lists analysis items at the dataAnalysisItems path, wrapping each stored item as a
 * DataAnalysisItem entity.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.maintenance.statisics.XdAnalysisItem
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.reversed

@Path("dataAnalysisItems")
class DataAnalysisItemsResource : XodusRootEntitySequenceResource<DataAnalysisItem, XdAnalysisItem>(gapStoreProvider, XdAnalysisItem) {
    /**
     * Reading the list needs admin read permission. The update check is empty, so every caller
     * passes it.
     */
    override fun assertAccess() {
        assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP))
    }

    override fun assertUpdateAccess() {}

    override val all: Sequence<DatabaseEntity>
        get() = XdAnalysisItem.all().reversed().asSequence().map {
            XodusDatabase.wrap(DataAnalysisItem::class.java, it.entity)
        }
}
