/*
 * Caches one StatisticsFeatureDescription per client-reported category and action pair, keyed as
 * category#action. It stops adding new keys once the cache grows past its cap.
 */
package jetbrains.youtrack.maintenance.statisics

import java.util.concurrent.ConcurrentHashMap

import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription

import mu.KLogging

import org.springframework.stereotype.Service

@Service
class ClientSideFeaturesDictionary {
    companion object : KLogging() {
        private const val CLIENT_SIDE_DESCRIPTORS_MAX_COUNT = 5000
    }

    private val dictionary = ConcurrentHashMap<String, StatisticsFeatureDescription>()

    fun getDescriptor(category: String?, action: String?): StatisticsFeatureDescription? {
        // A null or blank name yields null and a warning instead of a descriptor.
        if (category.isNullOrBlank() || action.isNullOrBlank()) {
            logger.warn("Empty category or action name in client-side statistics event")
            return null
        }

        val id = "$category#$action"
        var descriptor = dictionary[id]
        if (descriptor == null) {
            // Only unseen ids are refused at the cap, and ids already cached are still returned.
            if (dictionary.size > CLIENT_SIDE_DESCRIPTORS_MAX_COUNT) {
                logger.error("Cannot add register client feature statistic descriptor $id because of threshold")
                return null
            }
            // getOrPut on the concurrent map lets racing callers with the same id end up sharing
            // the one descriptor that was stored.
            descriptor = dictionary.getOrPut(id) { StatisticsFeatureDescription(category, action) }
        }
        return descriptor
    }
}
