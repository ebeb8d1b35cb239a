/*
 * Looks up the backupBean service on every access and casts it to CancellableBackupBean.
 */
package jetbrains.youtrack.maintenance.backup.rest

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.maintenance.backup.CancellableBackupBean

val backupBean get() = ServiceLocator.getBean("backupBean") as CancellableBackupBean
