// Stand-in for the host's application descriptor: its name, version and build (settings
// application.name, application.version and application.build) and whether it runs in dumb mode
// (setting application.dumbMode).
package webr.framework.controller

import jetbrains.charisma.main.config.ConfigurationParameter

class CentralManager {
    val applicationName: String get() = ConfigurationParameter.getParameter("application.name", "Issue Tracker")

    val applicationVersion: String get() = ConfigurationParameter.getParameter("application.version", "1.0")

    val applicationBuild: String get() = ConfigurationParameter.getParameter("application.build", "0")

    val isAppDumbMode: Boolean get() = ConfigurationParameter.getParameter("application.dumbMode", "false").toBoolean()
}
