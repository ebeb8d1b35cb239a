/*
 * Submits a database backup job on the cron expression stored in the backup config, but only when
 * that config is switched on, and never on hosted instances. The job is submitted under a fixed
 * name through submitJobIfAbsent and runs inside one transaction. It checks disk space, skips the
 * backup if an async backup is already in progress, and otherwise writes a compressed backup. Any
 * failure is recorded as an error on the config and sent to every notified user who has admin read
 * permission and is not banned.
 */
package jetbrains.youtrack.maintenance.scheduling

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.util.CompressBackupUtil
import jetbrains.youtrack.api.executor.MaintenanceJobContainer
import jetbrains.youtrack.api.notifications.NotificationDataProperty
import jetbrains.youtrack.api.notifications.notificationService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.maintenance.backup.AsyncBackupBean
import jetbrains.youtrack.maintenance.backup.CancellableBackupBean
import jetbrains.youtrack.maintenance.notification.statusBackupNotificationCase
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupError
import jetbrains.youtrack.scheduling.LocalCronScheduling

import kotlinx.dnq.query.asSequence

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
@LocalScoped
class BackupDatabaseScheduling : LocalCronScheduling() {

    companion object : KLogging() {
        /**
         * The name handed to submitJobIfAbsent, so every scheduled backup uses the same job
         * identity.
         */
        private const val JOB_NAME = "Database scheduled backup"
    }

    /**
     * This property and the next two are set on the notification built when a backup fails.
     */
    @Autowired
    @Qualifier("exceptionNotificationProperty")
    lateinit var exceptionNotificationProperty: NotificationDataProperty<Throwable>

    @Autowired
    @Qualifier("recipientNotificationProperty")
    lateinit var recipientNotificationProperty: NotificationDataProperty<Entity>

    @Autowired
    @Qualifier("integrationConfigurationNotificationProperty")
    lateinit var integrationConfigurationNotificationProperty: NotificationDataProperty<Entity>

    @Autowired
    lateinit var asyncBackupBean: AsyncBackupBean

    @Autowired
    lateinit var backupBean: CancellableBackupBean

    @Autowired
    private lateinit var maintenanceJobContainer: MaintenanceJobContainer

    /**
     * Looked up on every access instead of being cached, so each read sees the current stored
     * config.
     */
    private val dbBackupConfig: XdDatabaseBackupConfig
        get() = XdDatabaseBackupConfig.get()

    override val cron: String
        get() = transactional {
            dbBackupConfig.cronExpression
        }

    override fun shouldSchedule(): Boolean {
        return !ConfigurationUtil.isYoutrackHosted()
    }

    override fun execute() {
        // Checked at every firing, so turning backups off in the config stops them without any
        // change to the schedule.
        if (!dbBackupConfig.isOn) {
            return
        }
        logger.info("Submitting job to make backup from scheduler")
        maintenanceJobContainer.submitJobIfAbsent(JOB_NAME) {
            transactional {
                // The target file is chosen before the try block so the catch block can record it
                // with the error.
                val backupFile = backupFolder.nextBackupFile
                try {
                    // Throwing here sends the low-disk case through the same error record and
                    // notifications as a failed backup.
                    if (!CharismaLicenseChecker.isEnoughDiskSpace()) {
                        throw Exception(localizer.localizedMsg("AdministrativeTasks.Not_enough_disk_space_to_make_backup"))
                    }
                    // A concurrent backup is only logged, with no error recorded and no file
                    // written.
                    if (asyncBackupBean.backupInProgress) {
                        logger.info("Attempt to execute simultaneous database backup")
                    } else {
                        logger.info("All conditions are met. Starting backup from scheduler")
                        // The bean's backupToZip flag selects the archive format passed to the
                        // backup utility.
                        CompressBackupUtil.backup(backupBean, backupFile, backupBean.backupToZip)
                    }
                } catch (t: Throwable) {
                    // Every Throwable, including the disk-space exception above, is appended to
                    // the config's error list.
                    dbBackupConfig.errors.add(XdDatabaseBackupError.new(backupFile, t))
                    dbBackupConfig.notifiedUsers.asSequence().forEach { user ->
                        transactional {
                            // Each user is checked in its own nested transaction. Users without
                            // ADMIN_READ_APP and banned users get no notification, only a warning
                            // that carries the cause.
                            if (security.hasPermission(user, Permission.ADMIN_READ_APP) && !user.banned) {
                                notificationService.notifyCase(statusBackupNotificationCase, user) {
                                    set(exceptionNotificationProperty, t)
                                    set(recipientNotificationProperty, user.entity)
                                    set(integrationConfigurationNotificationProperty, XdDatabaseBackupConfig.get().entity)
                                }
                            } else {
                                logger.warn(t) { "User ${user.login} is configured to receive database backup notification, but has no permissions to do so." }
                            }
                        }
                    }
                }
            }
        }
    }
}
