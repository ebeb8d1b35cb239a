// Stand-in for the host's database settings: the backup location the setting
// database.backup.location gives (none when unset), else the default folder in the user's home.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.config.ConfigurationParameter

class DatabaseSettings {
    val backupLocation: String? get() = ConfigurationParameter.getParameter("database.backup.location")
}

val databaseSettings = DatabaseSettings()

class DatabaseSettingsFactory {
    fun resolveBackupLocation(): String = databaseSettings.backupLocation ?: "${System.getProperty("user.home")}/teamsysdata-backup"
}

val databaseSettingsFactory = DatabaseSettingsFactory()
