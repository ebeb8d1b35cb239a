/*
 * Reads and writes the cron expression of backup settings; set casts its untyped value to a
 * nullable string, so any other type throws.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

internal object BackupRestDocCronExpression {

    fun get(referent: DatabaseBackupSettings) = referent.cronExpression

    fun set(referent: DatabaseBackupSettings, value: Any?) {
        referent.cronExpression = value as String?
    }
}
