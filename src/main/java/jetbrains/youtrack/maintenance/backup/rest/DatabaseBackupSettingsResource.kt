/*
 * Serves the single backup settings object at admin/databaseBackup/settings, backed by the entity
 * from XdDatabaseBackupConfig.get() and presented as DatabaseBackupSettings.
 */
package jetbrains.youtrack.maintenance.backup.rest

import javax.ws.rs.Path

import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.YouTrackSingletonResource
import jetbrains.youtrack.maintenance.backup.listeners.XdDatabaseBackupConfig

@RestPublic
@Path("admin/databaseBackup/settings")
class DatabaseBackupSettingsResource : YouTrackSingletonResource<DatabaseBackupSettings>(DatabaseBackupSettings::class) {
    override fun getValue(): TransientEntity = XdDatabaseBackupConfig.get().entity as TransientEntity
}
