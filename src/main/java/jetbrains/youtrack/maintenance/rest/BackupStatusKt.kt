@file:JvmName("BackupStatusKt")

package jetbrains.youtrack.maintenance.rest

import jetbrains.youtrack.maintenance.backup.CancellableBackupBean
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up on every access rather than cached, so each read goes through the service locator.
 */
val backupBean: CancellableBackupBean
    get() = ServiceLocator.getBean("backupBean") as CancellableBackupBean
