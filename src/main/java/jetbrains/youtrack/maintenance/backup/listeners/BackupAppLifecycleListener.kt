/*
 * At application start, within one transaction, settles the stored backup config and pushes path,
 * format and file-name prefix into the backupBean. Hosted instances get fixed values. Other
 * instances keep a location chosen by precedence. The bean's path is read back through
 * backupFolder, so it must come after the location is set.
 */
package jetbrains.youtrack.maintenance.backup.listeners

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.persistent.databaseSettings
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.maintenance.backup.CancellableBackupBean
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Service

@Service
@LocalScoped
class BackupAppLifecycleListener : AppLifecycleListener {

    override fun start() = transactional {

        val backupConfig = XdDatabaseBackupConfig.get()

        if (ConfigurationUtil.isYoutrackHosted()) {
            // Hosted: scheduled backups off, location taken from database settings, and tar.gz
            // format.
            backupConfig.apply {
                isOn = false
                backupLocation = databaseSettings.backupLocation
                zipArhive = false
            }
        } else {
            // The database settings location wins, then the saved location, then a folder under
            // the user's home.
            backupConfig.backupLocation = databaseSettings.backupLocation ?: backupConfig.backupLocation ?: "${System.getProperty("user.home")}/teamsysdata-backup"
        }
        val backupBean = ServiceLocator.getBean("backupBean") as CancellableBackupBean
        // Going through backupFolder resolves placeholders and creates the folder, so the bean
        // gets a real absolute path.
        backupBean.setBackupPath(backupFolder.rootBackupFolder.absolutePath)
        backupBean.setBackupToZip(backupConfig.zipArhive)
        var prefix = centralManager.applicationName
        if (ConfigurationUtil.isYoutrackHosted()) {
            prefix += "InCloud"
        }
        val applicationVersion = centralManager.applicationVersion
        // Spaces in the version become underscores: name "App", version "1.0 build 5" gives
        // "App_1.0_build_5_", or "AppInCloud_1.0_build_5_" when hosted.
        backupBean.setBackupNamePrefix("${prefix}_${applicationVersion.replace(' ', '_')}_")
    }
}
