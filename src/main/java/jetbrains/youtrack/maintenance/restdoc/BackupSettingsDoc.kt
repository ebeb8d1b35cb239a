/*
 * Builds the backup settings doc page as an intro paragraph followed by a Related Resources
 * chapter that lists one linked resource.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

val BackupSettingsDoc: GapDocStringBuilder.() -> Unit = {
    p { "Represents database backup settings of the YouTrack instance." }
    chapter(title = "Related Resources") {
        p { "Below you can find the list of resources that let you work with this entity." }
        list {
            // The link is written as raw HTML inside the item text, so its quotes are escaped.
            li { "<a href=\"resource-api-admin-databaseBackup-settings.xml\">Database Backup Settings</a>" }
        }
    }
}
