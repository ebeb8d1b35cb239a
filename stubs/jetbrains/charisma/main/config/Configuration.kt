// Stand-in for the host's settings: JVM system properties.
package jetbrains.charisma.main.config

object ConfigurationParameter {
    @JvmStatic
    fun getParameter(name: String): String? = System.getProperty(name)

    @JvmStatic
    fun getParameter(name: String, defaultValue: String): String = System.getProperty(name, defaultValue)
}

object ConfigurationUtil {
    /** Hosted mode: setting jetbrains.youtrack.hosted=true. */
    val isYoutrackHosted: Boolean @JvmName("hosted") get() = java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted")

    fun isYoutrackHosted(): Boolean = isYoutrackHosted

    /** Test mode: setting jetbrains.youtrack.testMode=true. */
    val isTestMode: Boolean get() = java.lang.Boolean.getBoolean("jetbrains.youtrack.testMode")
}
