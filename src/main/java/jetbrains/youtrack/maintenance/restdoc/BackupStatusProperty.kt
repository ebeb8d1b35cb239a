/*
 * Reference to the backupStatus property of DatabaseBackupSettings, held as a property object.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

val BackupStatusProperty = DatabaseBackupSettings::backupStatus
