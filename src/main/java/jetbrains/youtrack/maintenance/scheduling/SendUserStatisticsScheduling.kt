/*
 * Sends user statistics through StatisticsReporter. Scheduling is refused while the central
 * manager reports dumb mode. shouldExecute passes on StatisticsService's permission to collect
 * statistics. The cron expression comes from a system property with a lazily computed default, and
 * send failures are logged as warnings rather than thrown.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.statistics.StatisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.maintenance.statisics.StatisticsReporter
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
open class SendUserStatisticsScheduling : LocalCronScheduling() {
    @Autowired
    private lateinit var statService: StatisticsService

    @Autowired
    private lateinit var statisticsReporter: StatisticsReporter

    override val cron: String
        get() = System.getProperty(USER_STATISTICS_CRON_PARAMETER, defaultUserStatisticsCronParameter)

    override fun shouldSchedule(): Boolean {
        return !centralManager.isAppDumbMode
    }

    override fun execute() {
        // The lambda runs only when debug logging is enabled, so the domain lookup costs nothing
        // otherwise.
        logger.debug {
            if (ConfigurationUtil.isYoutrackHosted)
                "Start sending user statistics for hosted ${ConfigurationParameter.getParameter("domain")}"
            else
                "Start sending user statistics for server"
        }
        try {
            statisticsReporter.sendUsersStat()
        } catch (e: Throwable) {
            // Throwable is caught so that no reporter failure escapes the scheduled run.
            logger.warn(e) { userStatisticsFailureMessage() }
        }
    }

    override fun shouldExecute(): Boolean {
        // A RuntimeException from the statistics service counts as a refusal, so the check answers
        // false instead of failing.
        try {
            return statService.isAllowedToCollectStat
        } catch (ex: RuntimeException) {
            return false
        }
    }

    companion object : KLogging() {
        private val USER_STATISTICS_CRON_PARAMETER = "jetbrains.youtrack.statistics.user.cron"

        private val defaultUserStatisticsCronParameter by lazy {
            defaultUserStatisticsCron()
        }
    }
}
