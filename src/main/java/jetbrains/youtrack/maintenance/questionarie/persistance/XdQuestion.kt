/*
 * Defines the fixed set of questionnaire questions as persistent enum entities, each carrying a
 * localization key, and looks up a user's stored response to a question. Each enumField
 * initializer sets that key, and getResponse queries XdQuestionnaireResponse by both its links.
 */
package jetbrains.youtrack.maintenance.questionarie.persistance

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.getId0
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.maintenance.Localization
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdRequiredStringProp

@Suppress("ClassName", "EnumEntryName")
class XdQuestion(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdQuestion>("Question", TransientStoreContainer) {
        val YT_IS_EASY_TO_USE by enumField {
            localizationId = Localization.getId0(Localization::questionYTIsEasyToUse)
        }
        val YT_FEATURES_MEET_MY_NEEDS by enumField {
            localizationId = Localization.getId0(Localization::questionYTMeetMyNeeds)
        }
    }

    /**
     * Required, so each enum entry must set it in its initializer, as both entries above do.
     */
    var localizationId by xdRequiredStringProp()
}

/**
 * Returns null when the user has no response to this question; the composite index on
 * XdQuestionnaireResponse allows at most one match.
 */
fun XdQuestion.getResponse(user : XdUser): XdQuestionnaireResponse? = XdQuestionnaireResponse.filter { ((it.question eq this@getResponse) and (it.user eq user)) }.firstOrNull()
