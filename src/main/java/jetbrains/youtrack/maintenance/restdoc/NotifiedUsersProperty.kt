/*
 * Reference to the notifiedUsers property of DatabaseBackupSettings, held as a property object.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

val NotifiedUsersProperty = DatabaseBackupSettings::notifiedUsers
