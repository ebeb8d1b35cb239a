/*
 * Contract for deciding whether a given user sees the questionnaire.
 */
package jetbrains.youtrack.maintenance.questionarie

import jetbrains.youtrack.core.persistent.user.XdUser

interface QuestionnaireService {
    fun showToUser(user: XdUser): Boolean
}
