/*
 * Sends server statistics through StatisticsReporter and logs any failure as a warning instead of
 * propagating it. The cron expression is read from a system property, falling back to a lazily
 * computed default. shouldSchedule and shouldExecute both return false here, while execute itself
 * has no guard of its own.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.api.statistics.StatisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.maintenance.statisics.StatisticsReporter
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
open class SendServerStatisticsScheduling : LocalCronScheduling() {
    @Autowired
    private lateinit var statService: StatisticsService

    @Autowired
    private lateinit var statisticsReporter: StatisticsReporter

    /**
     * As a getter, it reads the property on every access, so a later change to the property
     * changes the schedule returned; the default is computed only once, on first use.
     */
    override val cron: String
        get() = System.getProperty(SERVER_STATISTICS_CRON_PARAMETER, defaultServerStatisticsCronParameter)

    override fun shouldSchedule(): Boolean {
        return false
    }

    override fun execute() {
        // The message lambda is evaluated only when debug logging is enabled, so the domain
        // parameter lookup is skipped otherwise.
        logger.debug {
            if (ConfigurationUtil.isYoutrackHosted)
                "Start sending server statistics for hosted ${ConfigurationParameter.getParameter("domain")}"
            else
                "Start sending server statistics for server"
        }
        try {
            statisticsReporter.sendServerStat()
        } catch (e: Throwable) {
            // Catching Throwable keeps every error from the reporter, including Error subclasses,
            // from escaping execute.
            logger.warn(e) { serverStatisticsFailureMessage() }
        }
    }

    override fun shouldExecute(): Boolean {
       return false
    }

    companion object : KLogging() {
        private val SERVER_STATISTICS_CRON_PARAMETER = "jetbrains.youtrack.statistics.server.cron"

        private val defaultServerStatisticsCronParameter by lazy {
            defaultServerStatisticsCron()
        }
    }
}
