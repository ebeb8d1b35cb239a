/*
 * Reference to the isOn property of DatabaseBackupSettings, not the property's current value.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.DatabaseBackupSettings

val IsOnProperty = DatabaseBackupSettings::isOn
