/*
 * Accepts a batch of client-side statistics entries by POST and forwards each entry that has a
 * known feature descriptor to the statistics service. It always answers 200.
 */
package jetbrains.youtrack.maintenance.statisics

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.statistics.statisticsService

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@Path("analytics")
@Produces("application/json")
class StatisticsResourceKT : Resource<StatisticsEntry> {

    @Autowired
    private lateinit var clientFeaturesDictionary: ClientSideFeaturesDictionary

    @POST
    fun saveStatistics(entries: Collection<StatisticsEntry>?): Response {
        try {
            // A null body sends nothing, and entries whose group and event have no descriptor are
            // skipped without a log line.
            entries?.forEach { statEntry ->
                val entryFields = statEntry.eventFields?.associate({ it.name to it.value })
                val descriptor = clientFeaturesDictionary.getDescriptor(statEntry.group, statEntry.event)
                val clientData = statEntry.clientData?.associate({ it.name to it.value })
                if (descriptor != null) {
                    // A missing timestamp is logged and then replaced by the current time.
                    if (statEntry.timestamp == null) {
                        logger.warn("Missing timestamp for statistics event [${statEntry.group}:${statEntry.event}]")
                    }
                    statisticsService.logEvent(
                            descriptor,
                            false,
                            statEntry.timestamp ?: System.currentTimeMillis(),
                            entryFields,
                            clientData
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception stops the remaining entries of the batch, yet the client still gets
            // 200 below.
            logger.warn("Unable to save client-side statistics, dropping", e)
        }
        return Response.status(200).build()
    }

    companion object : KLogging()
}
