/*
 * Defines the Spring beans for backups: the backup bean built from the entity store plus the
 * optional backupables that report themselves required, a refactoring list with the default backup
 * cron setup, and the backup config entity. After each backup the backup bean rotates the backup
 * folder.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.File

import jetbrains.charisma.maintenance.database.OptionalBackupable
import jetbrains.charisma.maintenance.database.PrefixPathBackupableDecorator
import jetbrains.exodus.backup.Backupable
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.maintenance.backup.listeners.RefactoringSetupDefaultDatabaseBackupCron
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.refactoring.RefactoringList

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class BackupBeanConfiguration {
    @Autowired(required = false)
    lateinit var optionalBackupables: Collection<OptionalBackupable>

    @Bean
    @LocalScoped
    open fun backupBean(): CancellableBackupBean {
        val backupables = mutableListOf<Backupable>()
        // The entity store is always included, with its paths prefixed by a youtrack folder inside
        // the backup.
        backupables.add(PrefixPathBackupableDecorator(persistentEntityStore, "youtrack" + File.separator))
        // Only optional backupables whose isRequired is true are added; the rest are skipped.
        optionalBackupables.forEach {
            if (it.isRequired()) {
                backupables += it.getBackupable()
            }
        }

        return CancellableBackupBean(backupables).apply {
            // Registered as a callback rather than run here, so rotation happens after each
            // backup, not when the bean is created.
            executeAfterBackup {
                backupFolder.rotateBackups()
            }
        }
    }

    @Bean
    open fun maintenanceRefactoringsList() = RefactoringList().apply {
        refactorings = listOf(
                RefactoringSetupDefaultDatabaseBackupCron()
        )
    }

    @Bean
    @LocalScoped
    open fun databaseBackupConfig() = XdDatabaseBackupConfig.get()

}
