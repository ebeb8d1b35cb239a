// Stand-in for the host's application description: its name and version, from the settings
// application.name and application.version.
package jetbrains.youtrack.core.configuration

import jetbrains.charisma.main.config.ConfigurationParameter

class CentralManager {
    val applicationName: String get() = ConfigurationParameter.getParameter("application.name", "Tracker")

    val applicationVersion: String get() = ConfigurationParameter.getParameter("application.version", "1.0")
}

val centralManager = CentralManager()
