// Stand-in for the host's notification settings: the address users reach the program at, from
// the setting base.url (null when it is not set).
package jetbrains.charisma.persistent

import jetbrains.charisma.main.config.ConfigurationParameter

class NotificationsConfig {
    val baseUrl: String? get() = ConfigurationParameter.getParameter("base.url")
}

val xdNotificationsConfig = NotificationsConfig()
