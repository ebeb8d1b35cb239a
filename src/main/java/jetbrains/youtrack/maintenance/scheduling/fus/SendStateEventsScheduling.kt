/*
 * Collects and sends state events once a day through StateEventsService on a local cron schedule.
 * Scheduling is skipped while the application is in dumb mode, and each execution needs the
 * statistics collection permission. Failures are logged at error level rather than rethrown.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import java.util.Random

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.statisics.fus.StateEventsService
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class SendStateEventsScheduling : LocalCronScheduling() {
    @Autowired
    private lateinit var stateEventsService: StateEventsService

    override val cron: String get() {
        // A configured value wrapped in double quotes is used without them; any other value passes
        // through unchanged.
        return ConfigurationParameter.getParameter(CRON_PARAMETER, DEFAULT_CRON).removeSurrounding("\"")
    }

    override fun shouldSchedule(): Boolean {
        return !centralManager.isAppDumbMode
    }

    override fun shouldExecute(): Boolean {
        return statisticsService.isAllowedToCollectStat()
    }

    override fun execute() {
        val instUUID = transactional { xdApplicationMetaData.uuid }
        val jobName = "State events reporter for $instUUID"
        logger.info { "Start sending state statistics to FUS" }
        try {
            logger.trace { "$jobName started" }
            stateEventsService.collectAndSend()
            logger.trace { "$jobName finished" }
        } catch (ex: Throwable) {
            logger.error(ex) { "$jobName was not submitted or failed" }
        }
    }

    companion object: KLogging() {
        private const val CRON_PARAMETER = "jetbrains.youtrack.fus.state.events.cron"
        /**
         * The minute is fixed once per process: nextInt returning 8 gives 0 8 22 * * ?, which
         * fires daily at 22:08.
         */
        private val DEFAULT_CRON = "0 ${Random().nextInt(60)} 22 * * ?" // every day at 22:00 with 0..59 minutes offset
    }
}
