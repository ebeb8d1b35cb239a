/*
 * Stores one record per user and question pair, holding nothing beyond the two required links. The
 * composite index over user and question makes each pair unique. Both links cascade, so deleting
 * either the user or the question also deletes the record.
 */
package jetbrains.youtrack.maintenance.questionarie.persistance

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlin.reflect.KProperty1

class XdQuestionnaireResponse(entity: Entity) : XdEntity(entity) {
    /**
     * Persisted under the entity type name "QuestionState", not the class name.
     */
    companion object : XdNaturalEntityType<XdQuestionnaireResponse>("QuestionState", TransientStoreContainer) {
        override val compositeIndices: List<List<KProperty1<XdQuestionnaireResponse, *>>>
            get() = listOf(
                listOf(XdQuestionnaireResponse::user, XdQuestionnaireResponse::question)
            )
    }

    var user by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var question by xdLink1(XdQuestion, onTargetDelete = OnDeletePolicy.CASCADE)
}
