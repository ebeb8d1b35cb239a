/*
 * Property reference to availableDiskSpace on DatabaseBackupSettings, used as a reflective object.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

val AvailableDiskSpaceProperty = DatabaseBackupSettings::availableDiskSpace
