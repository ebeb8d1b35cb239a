/*
 * Read-only REST view of a stored backup error record, exposing its error message and its nullable
 * timestamp, both read through property delegates from the underlying entity.
 */
package jetbrains.youtrack.maintenance.backup.rest

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.maintenance.backup.listeners.XdDatabaseBackupError

@RestPublic
open class BackupError: DatabaseEntity() {
    override val xdEntity: XdDatabaseBackupError by entityDelegate()

    val errorMessage: String? by string()
    val date by long_nullable()
}
