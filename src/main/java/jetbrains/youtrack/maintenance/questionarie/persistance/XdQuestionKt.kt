package jetbrains.youtrack.maintenance.questionarie.persistance

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

/**
 * Returns this user's response to this question, or null if they have not answered yet.
 */
fun XdQuestion.getResponse(user : XdUser): XdQuestionnaireResponse? = XdQuestionnaireResponse.filter { ((it.question eq this@getResponse) and (it.user eq user)) }.firstOrNull()
