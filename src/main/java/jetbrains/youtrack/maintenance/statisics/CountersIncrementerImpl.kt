/*
 * Accumulates feature usage counts between collection runs, both for the whole server and for each
 * user. incForServer and incForUser add to the current counters, and the first increment of either
 * kind starts both period clocks. The dropAndGet methods hand over the current counters with the
 * time their period began, then install fresh counters, so each handed-over batch covers one
 * period.
 */
package jetbrains.youtrack.maintenance.statisics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

import jetbrains.youtrack.api.statistics.CountersIncrementer
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.core.annotations.LocalScoped

import mu.KLogging

import org.springframework.stereotype.Service

@LocalScoped
@Service("countersIncrementer")
class CountersIncrementerImpl : CountersIncrementer, IncrementalStatisticsProvider {
    /**
     * Swapping the reference instead of clearing the counter leaves the returned data to the
     * caller. The next server period starts at the moment of the drop.
     */
    override fun dropAndGetServerCounters(): Pair<Long, FeatureUsagesCounter> {
        val data = instanceFeatureUsage
        instanceFeatureUsage = FeatureUsagesCounter()
        val result = Pair(serverStatPeriodCalculationStart, data)
        serverStatPeriodCalculationStart = System.currentTimeMillis()
        return result
    }

    override fun dropAndGetUserCounters(): Pair<Long, Map<String, FeatureUsagesCounter>> {
        val data = usersFeaturesUsageCounters
        usersFeaturesUsageCounters = ConcurrentHashMap()
        val result = Pair(usersStatPeriodCalculationStart, data)
        usersStatPeriodCalculationStart = System.currentTimeMillis()
        return result
    }

    companion object : KLogging()

    @Volatile
    private var instanceFeatureUsage: FeatureUsagesCounter = FeatureUsagesCounter()

    @Volatile
    private var usersFeaturesUsageCounters: ConcurrentMap<String, FeatureUsagesCounter> = ConcurrentHashMap()

    /**
     * A value of -1 means nothing has been counted yet. A drop made before any increment therefore
     * reports -1 as the period start.
     */
    @Volatile
    private var serverStatPeriodCalculationStart = -1L

    @Volatile
    private var usersStatPeriodCalculationStart = -1L


    /**
     * Returns the user's new total for the feature. For example, incForUser(f, 2, "u1") called
     * twice returns 2, then 4.
     */
    override fun incForUser(feature: StatisticsProvider, count: Long, ringUserId: String): Long {
        if (serverStatPeriodCalculationStart == -1L) {
            serverStatPeriodCalculationStart = System.currentTimeMillis()
            usersStatPeriodCalculationStart = System.currentTimeMillis()
        }

        val counter = getCounter(ringUserId)

        logger.trace { "Incremented user feature counter $feature" }
        return counter.inc(feature, count)
    }

    override fun incForServer(feature: StatisticsProvider, count: Long): Long {
        if (serverStatPeriodCalculationStart == -1L) {
            serverStatPeriodCalculationStart = System.currentTimeMillis()
            usersStatPeriodCalculationStart = System.currentTimeMillis()
        }

        return instanceFeatureUsage.inc(feature, count)
    }

    /**
     * When two threads create a counter for the same user at once, putIfAbsent keeps the first one
     * and both callers use it.
     */
    private fun getCounter(ringUserId: String) = usersFeaturesUsageCounters[ringUserId]
            ?: FeatureUsagesCounter().let {
                val oldVal = usersFeaturesUsageCounters.putIfAbsent(ringUserId, it)
                if (oldVal != null) {
                    oldVal
                } else {
                    it
                }
            }
}
