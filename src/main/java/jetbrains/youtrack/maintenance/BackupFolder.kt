package jetbrains.youtrack.maintenance

import jetbrains.youtrack.maintenance.backup.DatabaseBackupFolder
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up on every access by the bean name declared on DatabaseBackupFolder.
 */
val backupFolder: DatabaseBackupFolder
    get() = ServiceLocator.getBean("backupFolder") as DatabaseBackupFolder
