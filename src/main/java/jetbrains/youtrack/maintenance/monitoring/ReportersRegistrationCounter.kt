/*
 * Counts reporter accounts registered in the last hour or day, leaving out reporters that arrived
 * through import. Imported reporters are kept in a concurrent set. At startup it is seeded from
 * user data for reporters registered within one day before startTime. onReporterImported adds to
 * it and onUserRemoved takes from it. A daily cron run drops entries that are removed or were
 * registered more than a day before startTime. Each count queries reporters registered after a
 * cutoff and skips members of the set.
 */
package jetbrains.youtrack.maintenance.monitoring

import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import javax.annotation.PostConstruct

import jetbrains.youtrack.api.time.systemTimeService
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.persistent.XdUserData
import jetbrains.youtrack.scheduling.LocalCronScheduling

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList

import mu.KLogging

import org.joda.time.DateTime
import org.springframework.stereotype.Service

@LocalScoped
@Service("reportersRegistrationCounter")
class ReportersRegistrationCounter : LocalCronScheduling() {
    companion object : KLogging()

    /**
     * The set is backed by ConcurrentHashMap, so adds and removes from different callers need no
     * extra locking.
     */
    private val importedReporters: MutableSet<XdUser> = java.util.Collections.newSetFromMap(ConcurrentHashMap<XdUser, Boolean>())

    val startTime = systemTimeService.now

    /**
     * Lazy evaluation builds the expression once, so the random second stays fixed. For example, a
     * startTime of 14:05 gives something like "37 5 14 * * ?".
     */
    override val cron: String by lazy {
        val hours = DateTime(startTime).hourOfDay
        val minutes = DateTime(startTime).minuteOfHour

        // every day at the hour and minute of startTime, at a random second
        Random().nextInt(60).toString() + " " + minutes + " " + hours + " * * ?"
    }

    fun onReporterImported(reporter: XdUser) {
        importedReporters += reporter
    }

    @PostConstruct
    fun loadImportedUsers() {
        transactional {
            // Only reporters registered after startTime minus 24 hours are loaded, the same window
            // that execute later keeps.
            val dbImportedReporters = XdUserData.filter { (it.user.type eq XdUserType.REPORTER) and (it.user.registered gt (startTime - TimeUnit.DAYS.toMillis(1))) }
                    .mapDistinct { it.user }.toList()
            importedReporters.addAll(dbImportedReporters)
        }
    }

    override fun execute() {
        try {
            // Reading isRemoved and registered needs a transaction, so stale entries are collected
            // inside one and removed afterwards.
            val oldImportedReporters = transactional {
                importedReporters.filter { it.isRemoved || it.registered < startTime - TimeUnit.DAYS.toMillis(1) }
            }
            oldImportedReporters.forEach {
                importedReporters -= it
            }
        } catch (e: Throwable) {
            logger.error("For some unknown reason failed to clear old imported reporters collection", e)
        }
    }

    val registeredThisHour: Int
        get() = getReportersCountRegisteredAfter(systemTimeService.now - TimeUnit.HOURS.toMillis(1))

    val registeredThisDay: Int
        get() = getReportersCountRegisteredAfter(systemTimeService.now - TimeUnit.HOURS.toMillis(24))

    /**
     * This can include entries older than a day until the next cron run prunes them.
     */
    val importedThisDay: Int
        get() = importedReporters.size

    /**
     * If five reporters registered after time and two of them are in the imported set, the result
     * is 3.
     */
    private fun getReportersCountRegisteredAfter(time: Long): Int {
        return XdUser.filter { (it.type eq XdUserType.REPORTER) and (it.registered gt time) }.asSequence()
                .filterNot {
                    importedReporters.contains(it)
                }
                .count()
    }

    fun onUserRemoved(removed: XdUser) {
        importedReporters -= removed
    }
}
