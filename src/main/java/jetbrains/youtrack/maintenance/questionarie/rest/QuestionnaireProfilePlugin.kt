/*
 * Registers a user profile plugin under the name "questionnaire". It builds a questionnaire
 * profile for a user resource from that user's stored entity and the injected questionnaire
 * service.
 */
package jetbrains.youtrack.maintenance.questionarie.rest

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.youtrack.maintenance.questionarie.QuestionnaireService

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class QuestionnaireProfilePlugin : UserProfilePlugin<QuestionnaireUserProfile> {
    @Autowired
    lateinit var questionnaireService: QuestionnaireService

    override val name = "questionnaire"

    override fun get(resource: User): QuestionnaireUserProfile? {
        // Builds a new profile on each call and never returns null. Both lateinit fields are set
        // here, before any of the profile's properties are read.
        return QuestionnaireUserProfile().apply {
            this.user = resource.xdEntity
            this.questionnaireService = this@QuestionnaireProfilePlugin.questionnaireService
        }
    }
}
