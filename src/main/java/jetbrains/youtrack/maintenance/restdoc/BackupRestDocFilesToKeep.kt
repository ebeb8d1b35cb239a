/*
 * Reads and writes the number of backup files to keep; set accepts any Number and truncates it to
 * Int, so 3.7 is stored as 3.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

internal object BackupRestDocFilesToKeep {

    fun get(referent: DatabaseBackupSettings) = referent.filesToKeep

    fun set(referent: DatabaseBackupSettings, value: Any?) {
        // A null value fails the cast and throws instead of clearing the field.
        referent.filesToKeep = (value as Number).toInt()
    }
}
