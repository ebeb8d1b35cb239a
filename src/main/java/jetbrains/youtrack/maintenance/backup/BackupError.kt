/*
 * Read-only REST view of a stored backup failure. It exposes the failure's message and its
 * timestamp as nullable fields, backed by an XdDatabaseBackupError entity.
 */
package jetbrains.youtrack.maintenance.backup

import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.util.XdDatabaseEntity
import jetbrains.youtrack.persistent.XdDatabaseBackupError

import kotlinx.dnq.toXd

@RestPublic
open class BackupError : XdDatabaseEntity() {
    val errorMessage: String? by string()
    val date: Long? by long_nullable()

    /**
     * Converts the wrapped raw entity into its typed form.
     */
    override fun getXdEntity(): XdDatabaseBackupError = entity.toXd()
}
