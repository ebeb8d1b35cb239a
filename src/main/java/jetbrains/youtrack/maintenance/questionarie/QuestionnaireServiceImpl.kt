/*
 * Decides whether a user sees the questionnaire by combining five checks. The two per-user checks
 * run first, and the database queries and the event lookup follow them. Because && short-circuits,
 * evaluation stops at the first failing check, and only that check's trace message is logged.
 * eventService is injected by Spring and is read only by the last check.
 */
package jetbrains.youtrack.maintenance.questionarie

import jetbrains.youtrack.api.events.EventService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.persistent.filterBanned

import kotlinx.dnq.query.filter
import kotlinx.dnq.query.size
import kotlinx.dnq.query.take

import mu.KLogging

import org.joda.time.DateTime
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("questionnaireService")
class QuestionnaireServiceImpl : QuestionnaireService {
    @Autowired
    lateinit var eventService: EventService

    companion object : KLogging()

    private fun userIsNotGuestOrReporter(user: XdUser): Boolean =
        (!user.isGuest && user.type != XdUserType.REPORTER).also { result ->
            if (result.not()) logger.trace { "Wrong user type" }
        }

    /**
     * take(4) caps the query, and the threshold is >= 3, so three non-reporter, non-"guest" users
     * that remain after filterBanned(false) are enough. For example, three such users give size 3
     * and the result is true.
     */
    private val userCountIsMoreThan3: Boolean
        get() = (XdUser
                .allUsers
                .filter { (it.type ne XdUserType.REPORTER) and (it.login ne "guest") }
                .filterBanned(false)
                .take(4)
                .size >= 3).also { result ->
            if (result.not()) logger.trace { "Wrong user count" }
        }

    /**
     * take(3) bounds the query. Two unarchived projects give size 2, which already satisfies >= 2.
     */
    private val moreThan2Projects: Boolean
        get() = (XdProject
                .filter { it.archived eq false }
                .take(3)
                .size >= 2).also { result ->
            if (result.not()) logger.trace { "Wrong projects count" }
        }

    /**
     * The cutoff is one week before now, passed as epoch milliseconds.
     */
    private val hasAnEventLastWeekOld: Boolean
        get() = eventService.hasEventsSince(DateTime.now().minusWeeks(1).millis).also { result ->
            if (result.not()) logger.trace { "No events since week ago has been found" }
        }

    /**
     * The check is strict. A user registered 10 days ago has a cutoff of 14 days ago, which is not
     * after the registration date, so the result is false.
     */
    private fun userIs2WeeksOld(user: XdUser): Boolean =
        DateTime.now().minusWeeks(2).isAfter(DateTime(user.registered)).also { result ->
            if (result.not()) logger.trace { "Wrong user is registered less than 2 weeks ago " }
        }

    override fun showToUser(user: XdUser): Boolean {
        return (userIsNotGuestOrReporter(user) && userIs2WeeksOld(user) && userCountIsMoreThan3 && moreThan2Projects
                && hasAnEventLastWeekOld)
    }
}
