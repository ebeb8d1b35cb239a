/*
 * Exposes one stored questionnaire question as a read-only REST resource, paired with the given
 * user's response if there is one. The text is localized from the question's localization id.
 * Responded only reports whether a response object was passed in. Updates do not change any
 * fields; they only reject a second answer from the logged-in user.
 */
package jetbrains.youtrack.maintenance.questionarie.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.ws.rs.BadRequestException

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.maintenance.questionarie.QuestionnaireService
import jetbrains.youtrack.maintenance.questionarie.persistance.XdQuestion
import jetbrains.youtrack.maintenance.questionarie.persistance.XdQuestionnaireResponse

import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.util.findById

open class Question(@get:JsonIgnore val question: XdQuestion? = null,
               @get:JsonIgnore val xdResponse: XdQuestionnaireResponse? = null,
               @get:JsonIgnore val user: XdUser? = null,
               @get:JsonIgnore val questionnaireService: QuestionnaireService? = null)
    : DelegateProvider<Question>() {

    val text by readOnlyDelegate {
        // Needs a non-null question, as id does; a Question built with the default null question
        // fails here.
        localizer.localizedMsg(question!!.localizationId)
    }

    val responded by readOnlyDelegate {
        xdResponse != null
    }

    /**
     * Guests and reporter-type users cannot see the resource, and neither can a Question built
     * without a user.
     */
    override fun isAccessible() =
            user != null && user.type != XdUserType.REPORTER && !user.isGuest

    override val id: String
        get() = question!!.xdId

    /**
     * Gives false when no service was supplied, and does not call the service in that case.
     */
    fun canUpdate() = questionnaireService?.showToUser(loggedInUser) ?: false

    override fun updateFrom(that: Entity) {
        that as Question
        // The check runs only when the incoming entity supplies responded and it is true; any
        // other update passes without a check.
        if (that provides Question::responded && that.responded) {
            // an existing response means the logged-in user has already answered this question
            val response = XdQuestionnaireResponse.findOrNew {
                this.question = XdQuestion.findById(this@Question.id)
                this.user = loggedInUser
            }
            // When no response matched, findOrNew has just created one for this question and user,
            // so the update goes ahead.
            if (!response.isNew) {
                throw BadRequestException("Already answered")
            }
        }
    }

}
