// Stand-in for the host's hosted-mode check, the same setting as ConfigurationUtil's.
package jetbrains.youtrack.core

import jetbrains.charisma.main.config.ConfigurationUtil

fun isYoutrackHosted(): Boolean = ConfigurationUtil.isYoutrackHosted()
