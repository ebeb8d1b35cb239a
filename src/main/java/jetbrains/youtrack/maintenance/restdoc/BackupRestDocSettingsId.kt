/*
 * Gives read-only access to the settings ID; it has no setter.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

internal object BackupRestDocSettingsId {

    fun get(referent: DatabaseBackupSettings) = referent.id
}
