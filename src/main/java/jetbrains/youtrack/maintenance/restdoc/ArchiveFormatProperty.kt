/*
 * Holds a reference to the archiveFormat property of DatabaseBackupSettings, not the property's
 * value.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

val ArchiveFormatProperty = DatabaseBackupSettings::archiveFormat
