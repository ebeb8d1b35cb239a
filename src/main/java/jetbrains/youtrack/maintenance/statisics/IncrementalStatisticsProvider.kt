package jetbrains.youtrack.maintenance.statisics

/**
 * Hands over the feature usage counted so far, with the start time of the period it covers, and
 * starts a new period.
 */
interface IncrementalStatisticsProvider {
    fun dropAndGetServerCounters(): Pair<Long, FeatureUsagesCounter>

    /** The counters by ring user id. */
    fun dropAndGetUserCounters(): Pair<Long, Map<String, FeatureUsagesCounter>>
}
