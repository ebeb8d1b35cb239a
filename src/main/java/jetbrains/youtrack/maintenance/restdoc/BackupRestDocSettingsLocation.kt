/*
 * Reads and writes the backup storage location; set casts its untyped value to a nullable string,
 * so any other type throws.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

internal object BackupRestDocSettingsLocation {

    fun get(referent: DatabaseBackupSettings) = referent.location

    fun set(referent: DatabaseBackupSettings, value: Any?) {
        referent.location = value as String?
    }
}
