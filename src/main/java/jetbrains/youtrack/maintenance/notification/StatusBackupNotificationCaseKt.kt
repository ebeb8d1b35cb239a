@file:JvmName("StatusBackupNotificationCaseKt")

package jetbrains.youtrack.maintenance.notification

import jetbrains.youtrack.api.notifications.NotificationCase
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up on each access by the bean name declared on StatusBackupNotificationCase.
 */
val statusBackupNotificationCase: NotificationCase
    get() = ServiceLocator.getBean("statusBackup") as NotificationCase
