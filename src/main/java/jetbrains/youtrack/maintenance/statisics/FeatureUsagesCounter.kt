/*
 * Keeps a concurrent tally of usage counts per statistics feature and renders it as text grouped
 * by category.
 */
package jetbrains.youtrack.maintenance.statisics

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import jetbrains.youtrack.api.statistics.StatisticsProvider

class FeatureUsagesCounter {
    private val data = ConcurrentHashMap<StatisticsProvider, AtomicLong>()

    fun inc(feature: StatisticsProvider, count: Long): Long {
        // The first inc stores count and returns it, and later calls add to the stored value. For
        // example, inc(f, 3) then inc(f, 2) returns 3, then 5.
        return data.putIfAbsent(feature, AtomicLong(count))?.addAndGet(count) ?: count
    }

    fun toFormUrlEncodedData(): String {
        val map = hashMapOf<String, HashMap<String, Long>>()

        for ((key, value) in data) {
            val category = map.getOrPut(key.category, { hashMapOf() })
            category[key.featureName] = value.get()
        }

        // Each category's map is printed with HashMap's own toString, such as cat={a=3, b=5}, and
        // categories are joined by semicolons.
        return map.entries.joinToString(";", transform = { "${it.key}=${it.value}" })
    }
}
