/*
 * Gives each user a questionnaire profile that only that user can access. Show asks the service
 * whether the questionnaire applies to this user. Questions wraps every stored question with this
 * user's response and is served through QuestionsResourceFactory.
 */
package jetbrains.youtrack.maintenance.questionarie.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistence.user.profile.SecuredUserProfile
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.maintenance.questionarie.QuestionnaireService
import jetbrains.youtrack.maintenance.questionarie.persistance.XdQuestion
import jetbrains.youtrack.maintenance.questionarie.persistance.getResponse

import kotlinx.dnq.query.toList

open class QuestionnaireUserProfile : DelegateProvider<QuestionnaireUserProfile>(), SecuredUserProfile {

    @JsonIgnore
    lateinit var questionnaireService: QuestionnaireService

    @JsonIgnore
    override lateinit var user: XdUser

    /**
     * Access is granted only when the profile's user is the logged-in user.
     */
    override fun isAccessible() = user == loggedInUser

    override val id: String
        get() = user.xdId

    val show: Boolean by readOnlyDelegate {
        questionnaireService.showToUser(user)
    }

    val questions: Collection<Question> by readOnlyDelegate {
        // Builds one Question per stored question, in query order. A question with no response
        // from this user gets responded = false.
        XdQuestion.all().toList().map { question -> Question(question, question.getResponse(user), user, questionnaireService) }
    }.resource(QuestionsResourceFactory)
}
