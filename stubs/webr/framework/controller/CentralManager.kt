// Stand-in for the host's application descriptor: name, version and build come from the settings
// application.name, application.version and application.build; the stand-in host has no dumb mode.
package webr.framework.controller

import jetbrains.charisma.main.config.ConfigurationParameter

class CentralManager {
    val applicationName: String get() = ConfigurationParameter.getParameter("application.name", "Issue Tracker")

    val applicationVersion: String get() = ConfigurationParameter.getParameter("application.version", "1.0")

    val applicationBuild: String get() = ConfigurationParameter.getParameter("application.build", "1")

    val isAppDumbMode: Boolean get() = false
}
