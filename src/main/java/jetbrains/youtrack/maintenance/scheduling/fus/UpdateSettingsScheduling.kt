/*
 * Supplies the settings-update cron for both scheduler variants: the configured parameter if
 * present, else a random daily time.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import java.util.Random

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.scheduling.CronScheduling

import mu.KLogging

interface UpdateSettingsScheduling : CronScheduling {
    override val cron: String get() {
        return ConfigurationParameter.getParameter(CRON_PARAMETER, DEFAULT_CRON)
    }

    companion object : KLogging() {
        private const val CRON_PARAMETER = "jetbrains.youtrack.fus.settings.cron"
        /**
         * Once a day at a random minute of a random hour.
         */
        private val DEFAULT_CRON = "0 ${Random().nextInt(60)} ${Random().nextInt(24)} * * ?"
    }
}
