/*
 * Doc text for the setting that lists the users who are notified when backups fail.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val NotifiedUsersDescription: GapDocStringBuilder.() -> String =
    { "The list of users who get notifications about backup failures." }
