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
         * Second 0 of every minute within one random hour: nextInt returning 3 fires each minute
         * from 03:00 to 03:59, daily.
         */
        private val DEFAULT_CRON = "0 * ${Random().nextInt(24)} * * ?"
    }
}
