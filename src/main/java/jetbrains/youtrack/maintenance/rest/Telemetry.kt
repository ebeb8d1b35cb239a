/*
 * Gathers server health figures for an admin REST view: install paths, memory, uptime, thread-pool
 * sizes, database and cache statistics, request rate, disk usage and online users. Most values are
 * computed in getters on each read, so every serialization sees current numbers. The two job
 * thread-pool sizes are read once in init, when the object is built. Host-level values go through
 * serverOnly and come back null on hosted installations, and reading any of it needs
 * ADMIN_READ_APP for the logged-in user.
 */
package jetbrains.youtrack.maintenance.rest

import java.util.Locale
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.MaintenanceUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.textIndexManager
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.env.EnvironmentStatistics
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.job.jmx.JobThreadPoolMBean
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.maintenance.applicationStatus
import jetbrains.youtrack.maintenance.monitoring.RpsCounter
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.joda.time.Period
import org.joda.time.format.PeriodFormat

@RestPublic
class Telemetry() : SingletonEntity() {

    // system

    val installationFolder: String? get() = serverOnly { fetchInstallationFolder() }

    /**
     * The configured "database.location" parameter wins; only when it is null does the value fall
     * back to the user home directory plus "/teamsysdata".
     */
    val databaseLocation: String? get() = serverOnly {
        ConfigurationParameter.getParameter("database.location") ?: System.getProperty("user.home") + "/teamsysdata"
    }

    val logsLocation: String? get() = serverOnly {
        fetchLogsLocation()
    }

    val availableProcessors: Int? get() = serverOnly { Runtime.getRuntime().availableProcessors() }

    val availableMemory: String? get() = serverOnly { fetchAvailableMemory() }
    val allocatedMemory: String? get() = serverOnly { fetchAllocatedMemory() }
    val usedMemory: String? get() = serverOnly { fetchUsedMemory() }
    /**
     * Prints the uptime as a word-based period in the application's locale rather than as a raw
     * number.
     */
    val uptime: String get() = PeriodFormat.wordBased(xdApplicationMetaData.locale).print(Period(applicationStatus.uptime))

    val startedTime: Long get() = applicationStatus.startTime

    val databaseBackgroundThreads: Int get() = persistentEntityStore.asyncProcessor.threadCount
    /**
     * Assigned once in init, so unlike the getters around them these keep the pool sizes seen when
     * this Telemetry was created.
     */
    val reportCalculatorThreads: Int
    val notificationAnalyzerThreads: Int

    // persistence

    val pendingAsyncJobs: Int get() = persistentEntityStore.asyncProcessor.pendingJobs()
    val cachedResultsCountInDBQueriesCache: Int get() = persistentEntityStore.entityIterableCache.count()
    /**
     * The cache's hit rate is a fraction, which formatFractionInPercents turns into a percentage
     * string.
     */
    val databaseQueriesCacheHitRate: String get() = MaintenanceUtil.formatFractionInPercents(persistentEntityStore.entityIterableCache.stats.hitRate)
    val blobStringsCacheHitRate: String get() = MaintenanceUtil.formatFractionInPercents(persistentEntityStore.blobVault.stringContentCacheHitRate)
    val totalTransactions: Long get() = persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.TRANSACTIONS).total
    /**
     * Same TRANSACTIONS statistic as totalTransactions, but its mean rather than its total.
     */
    val transactionsPerSecond: String get() = MaintenanceUtil.formatFraction(persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.TRANSACTIONS).mean)
    /**
     * The bean name comes from the class's simple name with its first letter lowered in the root
     * locale, so the lookup uses "rpsCounter" and relies on the bean being registered under it.
     */
    val requestsPerSecond: String get() = MaintenanceUtil.formatFraction((ServiceLocator.getBean(RpsCounter::class.java.simpleName.let { it.take(1).lowercase(Locale.ROOT) + it.drop(1) }) as RpsCounter).requestsPerSecond)
    val databaseSize: String get() = MaintenanceUtil.formatDiskSpace(persistentEntityStore.environment.statistics.getStatisticsItem(EnvironmentStatistics.Type.DISK_USAGE).total)
    /**
     * Unlike databaseSize, this reads diskSpaceManagement's storage size, which TelemetryResource
     * invalidates before building this object.
     */
    val fullDatabaseSize: String get() = MaintenanceUtil.formatDiskSpace(diskSpaceManagement.storageSize)
    val textIndexSize: String get() = MaintenanceUtil.formatDiskSpace(textIndexManager.storeSize)

    // users
    val onlineUsers: OnlineUsers get() = OnlineUsers()

    @RestInternal
    val jobs: Jobs
        get() = Jobs()

    /**
     * Both pools are looked up by bean name and cast to JobThreadPoolMBean, so a bean of another
     * type fails here with a ClassCastException.
     */
    init {
        reportCalculatorThreads = (ServiceLocator.getBean("reportsJobThreadPool") as JobThreadPoolMBean).maxPoolSize
        notificationAnalyzerThreads = (ServiceLocator.getBean("notificationAnalyzerJobThreadPool") as JobThreadPoolMBean).maxPoolSize
    }

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    /**
     * On hosted installations returns null without calling value, so local paths and memory are
     * never looked up there.
     */
    private fun <T : Any?> serverOnly(value: () -> T): T? {
        return if (ConfigurationUtil.isYoutrackHosted()) null else value()
    }
}
