/*
 * Buffers usage events as FUS log events in a concurrent queue and ships them together as one
 * report through FusAnalyticsService. Client events carry the ring user id, a per-user session id,
 * the user type and creation dates; server events carry only the instance creation date. Both
 * paths do nothing when statistics collection is not allowed, and both call send once the queue
 * size equals FUS_REPORT_MAX_SIZE. The send method can also be called directly to drain whatever
 * is queued.
 */
package jetbrains.youtrack.maintenance.statisics.fus

import com.jetbrains.fus.reporting.model.lion4.FusReport
import com.jetbrains.fus.reporting.model.lion4.LogEvent

import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.api.statistics.StatisticsCollector
import jetbrains.youtrack.api.statistics.StatisticsProvider
import jetbrains.youtrack.api.statistics.statisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.springframework.stereotype.Service

@LocalScoped
@Service
class CounterEventsService : StatisticsCollector {
  /**
   * Looks the bean up on every call, by the class's simple name with its first letter lowercased
   * in the root locale.
   */
  private fun getFusAnalyticsService(): FusAnalyticsService =
    ServiceLocator.getBean(FusAnalyticsService::class.java.simpleName.replaceFirstChar { it.lowercase(Locale.ROOT) }) as FusAnalyticsService

  private val events = ConcurrentLinkedQueue<LogEvent>()

  private fun getDateTimeFormatter() = DateTimeFormat.forPattern("yyyy-MM-dd").withZoneUTC()

  /**
   * Null when nobody is logged in; otherwise the user's registered time is printed as a
   * year-month-day string in UTC.
   */
  private fun getUserRegistrationDate() = loggedInUserOrNull?.run {
    return@run DateTime(this.registered).run {
      return@run getDateTimeFormatter().print(this)
    }
  }

  /**
   * Returns null for any other user type or when nobody is logged in, so no user_type key is
   * added.
   */
  private fun getUserType() = loggedInUserOrNull?.let { user ->
    return@let when (user.type) {
      XdUserType.AGENT -> "agent"
      XdUserType.REPORTER -> "reporter"
      XdUserType.STANDARD_USER -> "standard"
      else -> null
    }
  }

  private fun getCollectStatistics(): Boolean = statisticsService.isAllowedToCollectStat()

  override fun logEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?, clientData: Map<String, String>?) {
    logEvent(feature, false, timestamp, eventFields, clientData)
  }

  fun logEvent(feature: StatisticsProvider, feedback: Boolean, timestamp: Long, eventFields: Map<String, String>?, clientData: Map<String, String>?) {
    // Feedback events are always dropped here.
    if (!getCollectStatistics() || feedback) return

    // Null dates are filtered out, so with no logged-in user and no instance date an empty map is
    // still sent under creation_dates.
    val creationUserDates = mapOf("userId" to getUserRegistrationDate(),
      "instanceId" to FusAnalyticsService.instanceRegistrationDate)
      .filter { it.value != null }

    val fusClientData = hashMapOf<String, Any?>(
      "creation_dates" to creationUserDates
    )
    getUserType()?.let {
      fusClientData["user_type"] = it
    }
    // The caller's clientData is put last, so its keys override creation_dates or user_type.
    clientData?.let { fusClientData.putAll(it) }

    val user = getUserId()
    // A session is tracked only when the user has a ring id; otherwise the event gets
    // "no_session".
    val session = user?.let { getUserSessionId(it, timestamp) }

    val logEvent = FusAnalyticsService.createLogEvent(feature.getFeatureName(), feature.getCategory(), FusAnalyticsService.FUS_GROUP_VERSION,
      isState = false, eventFields, user, timestamp, fusClientData, session ?: "no_session"
    )
    events.add(logEvent)

    if (events.size == FusAnalyticsService.FUS_REPORT_MAX_SIZE) {
      send()
    }
  }

  override fun logServerEvent(feature: StatisticsProvider, timestamp: Long, eventFields: Map<String, String>?) {
    if (!getCollectStatistics()) return

    // No user, session or user type is attached to server events.
    val creationDates = mapOf("instanceId" to FusAnalyticsService.instanceRegistrationDate)
      .filter { it.value != null }
    val logEvent = FusAnalyticsService.createLogEvent(feature.getFeatureName(), feature.getCategory(), FusAnalyticsService.FUS_GROUP_VERSION,
      isState = false, eventFields, timestamp = timestamp, clientData = mapOf("creation_dates" to creationDates))
    events.add(logEvent)
    if (events.size == FusAnalyticsService.FUS_REPORT_MAX_SIZE) {
      send()
    }
  }

  /**
   * Keyed by ring user id; entries are replaced but never removed in this class.
   */
  private val userSessionStorage: ConcurrentHashMap<String, UserSession> = ConcurrentHashMap()

  fun send() {
    // The queue is drained before the report is built, so events logged while sending go into the
    // next report.
    val events = dropAndGetCounters()

    if (events.any()) {
      FusReport(events).also { report ->
        getFusAnalyticsService().sendFusReport(report)
      }
    } else {
      logger.trace("Counter events are empty. Nothing to send")
    }
  }

  /**
   * Takes the queued events out of the queue one by one, so an event added meanwhile is either
   * returned or left queued.
   */
  fun dropAndGetCounters(): List<LogEvent> = generateSequence { events.poll() }.toList()

  private fun getUserId(): String? = loggedInUserOrNull?.let { ringDataStore.getUserRingId(it) }

  /**
   * The session is reused if the gap since the last event is at most the interval. For example,
   * with the last event at 1,000,000 ms, an event at 1,500,000 keeps the uuid and moves the time,
   * while one at 1,700,000 (gap 700,000) starts a new uuid. Each event resets the gap, so a steady
   * stream keeps one session.
   */
  private fun getUserSessionId(userId: String, eventTimestamp: Long): String {
    var userSession = userSessionStorage[userId]
    if (userSession == null || eventTimestamp - userSession.lastEventTime > USER_SESSION_INTERVAL_MS) {
      userSession = UserSession(UUID.randomUUID().toString(), eventTimestamp)
    } else {
      userSession.lastEventTime = eventTimestamp
    }
    userSessionStorage[userId] = userSession
    return userSession.uuid
  }

  data class UserSession (val uuid: String, var lastEventTime: Long)

  companion object : KLogging() {
    /**
     * Ten minutes in milliseconds.
     */
    const val USER_SESSION_INTERVAL_MS = 600_000L
  }
}
