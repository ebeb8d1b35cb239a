/*
 * Collects state from directly injected providers and from those that factories produce, turns
 * each provider that opts in into one log event, and sends the events in batches. Each provider's
 * values are read inside a read-only transaction; string and list entries keep only their value,
 * dropping the paired rule. Events go out whenever a batch reaches the maximum report size, and
 * whatever remains is sent at the end.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.lion4.LogEvent
import jetbrains.charisma.statistics.StateProvider
import jetbrains.charisma.statistics.StateProviderFactory
import jetbrains.youtrack.core.transactionalReadonly
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class StateEventsService {
    @Autowired
    private lateinit var fusAnalyticsService: FusAnalyticsService

    @Autowired
    private lateinit var providers: Collection<@JvmWildcard StateProvider>

    @Autowired
    private lateinit var providerFactories: Collection<@JvmWildcard StateProviderFactory>

    fun collectAndSend() {
        // The instanceId entry is dropped when the registration date is null, leaving
        // "creation_dates" as an empty map.
        val fusClientData = hashMapOf("creation_dates" to listOf("instanceId" to FusAnalyticsService.instanceRegistrationDate)
                .filter { it.second != null }
                .toMap())
        val factoredProviders = providerFactories.flatMap { it.providers }
        val events = mutableListOf<LogEvent>()
        (providers + factoredProviders).forEach { provider ->
            if (provider.sendToFus) {
                val data = mutableMapOf<String, Any>()
                // All four maps go into one map, so a key repeated across kinds keeps the last one
                // written, in the order int, bool, string, list.
                transactionalReadonly {
                    data.putAll(provider.intParams)
                    data.putAll(provider.boolParams)
                    data.putAll(provider.stringParams.map { it.key to it.value.first })
                    data.putAll(provider.listParams.map { it.key to it.value.first })
                }
                val event = FusAnalyticsService.createLogEvent(
                        provider.featureName,
                        provider.category,
                        FusAnalyticsService.FUS_GROUP_VERSION,
                        true,
                        data,
                        clientData = fusClientData
                )
                events.add(event)
                // Exact equality is enough because events grow by one at a time and are cleared on
                // each flush.
                if (events.size == FusAnalyticsService.FUS_REPORT_MAX_SIZE) {
                    send(events)
                    events.clear()
                }
            }
        }
        // Sends the remainder, which may be empty when no provider opted in or the count was an
        // exact multiple of the batch size.
        send(events)
    }

    private fun send(events: List<LogEvent>) {
        // The copy matters because the caller clears the list right after sending.
        val report = FusReport(events.toList())
        fusAnalyticsService.sendFusReport(report)
    }
}
