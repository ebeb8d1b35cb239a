/*
 * Serves the profile's questions as a read-only sequence sub-resource. Each element is exposed as
 * its own single-value resource that can be navigated further.
 */
package jetbrains.youtrack.maintenance.questionarie.rest

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources

import kotlin.reflect.KProperty1

object QuestionsResourceFactory : ReadOnlyResourceFactory<QuestionnaireUserProfile, List<Question>> {
    override fun getSubResourceForEntity(parent: QuestionnaireUserProfile, property: KProperty1<QuestionnaireUserProfile, List<Question>>, filter: ((QuestionnaireUserProfile, Any) -> Boolean)?) =
            object : ReadOnlySequenceWithSubResources<QuestionnaireUserProfile, Question>(parent, property, filter) {
                // Each question is wrapped on its own, so it can be addressed as a resource in its
                // own right.
                override fun getElementResource(element: Question) = SingleValueWithSubResources(element)
            }

}
