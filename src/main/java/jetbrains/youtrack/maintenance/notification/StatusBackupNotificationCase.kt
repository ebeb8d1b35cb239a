/*
 * Defines the backup-status notification case as a Spring bean and exposes it to other code
 * through a top-level accessor. The base class receives a case key and two message keys. The
 * parent group is fetched by bean name on each call. The case cannot be customized, and isEnabled
 * returns false for every project. Template tests get a recipient and a mock exception, which are
 * the two properties listed as available variables. The integration entity is the database backup
 * configuration.
 */
package jetbrains.youtrack.maintenance.notification

import jetbrains.youtrack.api.notifications.AbstractNotificationCase
import jetbrains.youtrack.api.notifications.NotificationCase
import jetbrains.youtrack.api.notifications.NotificationData
import jetbrains.youtrack.api.notifications.NotificationDataProperty
import jetbrains.youtrack.api.notifications.NotificationGroup
import jetbrains.youtrack.api.notifications.WithIntegration
import jetbrains.youtrack.api.notifications.YouTrackNotificationHeader
import jetbrains.youtrack.api.notifications.exceptionNotificationProperty
import jetbrains.youtrack.api.notifications.recipientNotificationProperty
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlinx.dnq.XdEntity

import org.springframework.stereotype.Service

@Service("statusBackup")
class StatusBackupNotificationCase : AbstractNotificationCase("backup_status", "NotificationTemplates.Backup_status_title", "NotificationTemplates.Backup_status_description"), WithIntegration {
    override fun getParent(): NotificationGroup? {
        // The bean is looked up again on every call. A missing bean gives null, and a bean that is
        // not a NotificationGroup makes the cast throw.
        return ServiceLocator.getBean("miscellaneousGroup") as NotificationGroup?
    }

    override val customizable: Boolean
        get() = false

    override fun getHeader(): YouTrackNotificationHeader {
        return YouTrackNotificationHeader.BACKUP_STATUS
    }

    /**
     * This fills exactly the two properties that getAvailableVariables declares, so a template
     * preview can resolve both of them. The exception carries a localized mock message.
     */
    override fun extendWithTestData(data: NotificationData, recipient: XdUser) {
        val mockMessage = localizer.localizedMsg("BackupStatusNotification.Mock_error_for_notification_templates_testing")
        data.set(recipientNotificationProperty, recipient.entity)
        data.set(exceptionNotificationProperty, Exception(mockMessage))
    }

    override fun getAvailableVariables(): Set<NotificationDataProperty<*>> {
        return setOf(recipientNotificationProperty, exceptionNotificationProperty)
    }

    override fun findIntegration(): XdEntity {
        return XdDatabaseBackupConfig.get()
    }

    /**
     * This ignores the project, so the result is false for all of them.
     */
    override fun isEnabled(project: XdProject): Boolean =
        false
}

val statusBackupNotificationCase: NotificationCase
    get() = ServiceLocator.getBean("statusBackup") as NotificationCase
