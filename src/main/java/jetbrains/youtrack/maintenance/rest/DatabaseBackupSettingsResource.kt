/*
 * Serves the single backup configuration at admin/databaseBackup/settings as a
 * DatabaseBackupSettings resource. Each access to value looks up the XdDatabaseBackupConfig and
 * returns its underlying transient entity.
 */
package jetbrains.youtrack.maintenance.rest

import javax.ws.rs.Path
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.YouTrackSingletonResource
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig

@RestPublic
@Path("admin/databaseBackup/settings")
class DatabaseBackupSettingsResource : YouTrackSingletonResource<DatabaseBackupSettings>(DatabaseBackupSettings::class) {
    override val value: TransientEntity
        get() = XdDatabaseBackupConfig.get().entity as TransientEntity
}
