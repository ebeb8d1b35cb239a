/*
 * Declares three message properties delegated to localize0 with fixed keys: one about disk space
 * where the database lives, and two questionnaire statements.
 */
package jetbrains.youtrack.maintenance

import jetbrains.youtrack.api.l10n.LocalizationMessagesContainer
import jetbrains.youtrack.api.l10n.localize0

object Localization : LocalizationMessagesContainer {
    val notEnoughDiskSpaceForDatabase by localize0("There_is_not_enough_space_on_the_disk_containing_the_database")
    val questionYTIsEasyToUse by localize0("questionnaire.yt_is_easy_to_use")
    val questionYTMeetMyNeeds by localize0("questionnaire.yt_features_meet_my_needs")
}
