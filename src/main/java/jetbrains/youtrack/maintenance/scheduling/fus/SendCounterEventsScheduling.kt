/*
 * Sends collected counter events through CounterEventsService on a local cron schedule. The
 * schedule comes from a configuration parameter, or else from an hourly default with a random
 * minute chosen per process. Each run is gated by the statistics collection permission, and
 * sending failures are logged and swallowed.
 */
package jetbrains.youtrack.maintenance.scheduling.fus

import java.util.Random

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.statisics.fus.CounterEventsService
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@LocalScoped
class SendCounterEventsScheduling : LocalCronScheduling() {

    @Autowired
    private lateinit var counterEventsService: CounterEventsService

    /**
     * This getter reads the parameter on every access, so a changed value is picked up;
     * removeSurrounding drops a pair of double quotes only when both ends carry one.
     */
    override val cron: String get() {
        return ConfigurationParameter.getParameter(CRON_PARAMETER, DEFAULT_CRON).removeSurrounding("\"")
    }

    override fun shouldExecute(): Boolean {
        return statisticsService.isAllowedToCollectStat()
    }

    override fun execute() {
        // The UUID lookup sits outside the try block, so an error here is not caught by the
        // handler below.
        val instUUID = transactional { xdApplicationMetaData.uuid }
        val jobName = "Counter events reporter for $instUUID"
        logger.debug { "Start sending counter statistics to FUS" }
        try {
            logger.trace { "$jobName started" }
            counterEventsService.send()
            logger.trace { "$jobName finished" }
        } catch (ex: Throwable) {
            logger.warn(ex) { "$jobName was not submitted or failed" }
        }
    }

    companion object: KLogging() {
        private const val CRON_PARAMETER = "jetbrains.youtrack.fus.counter.events.cron"
        /**
         * Chosen once per process: if nextInt returns 17, the job fires at 00:17, 01:17 and so on.
         */
        private val DEFAULT_CRON = "0 ${Random().nextInt(60)} 0/1 * * ?" // every hour with 0..59 minutes offset
    }
}
