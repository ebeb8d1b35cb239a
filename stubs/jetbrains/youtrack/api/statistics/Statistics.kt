// Stand-in for the host's usage-statistics service: consent comes from the setting
// statistics.consent (off by default); each event is handed to the StatisticsCollector beans and
// counted through the countersIncrementer bean for the signed-in user's ring id and for the server.
package jetbrains.youtrack.api.statistics

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/** A feature described by its category and action, e.g. one the web client reports. */
data class StatisticsFeatureDescription(private val group: String, private val action: String) : StatisticsProvider {
    override fun getCategory(): String = group

    override fun getFeatureName(): String = action

    override fun getEventFieldsSpecification(): Map<String, String> = emptyMap()
}

interface StatisticsCollector {
    fun logEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?, clientData: Map<String, String>?)

    fun logServerEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?)
}

interface CountersIncrementer {
    fun incForUser(feature: StatisticsProvider, count: Long, ringUserId: String): Long

    fun incForServer(feature: StatisticsProvider, count: Long): Long
}

@Component("statisticsService")
class StatisticsServiceImpl : StatisticsService {
    override fun isAllowedToCollectStat(): Boolean = ConfigurationParameter.getParameter(CONSENT, "false").toBoolean()

    /** Feedback events go to none of the collectors and are not counted. */
    override fun logEvent(feature: StatisticsProvider, feedback: Boolean, timestamp: Long,
                          eventFields: Map<String, String>?, clientData: Map<String, String>?) {
        if (feedback || !isAllowedToCollectStat()) return
        ServiceLocator.context.getBeansOfType(StatisticsCollector::class.java).values.forEach {
            it.logEvent(feature, timestamp, eventFields, clientData)
        }
        val counters = ServiceLocator.getBean("countersIncrementer") as CountersIncrementer
        loggedInUserOrNull?.let { ringDataStore.getUserRingId(it) }?.let { counters.incForUser(feature, 1, it) }
        counters.incForServer(feature, 1)
    }

    companion object {
        const val CONSENT = "statistics.consent"
    }
}

val statisticsService: StatisticsService get() = ServiceLocator.getBean("statisticsService") as StatisticsService
