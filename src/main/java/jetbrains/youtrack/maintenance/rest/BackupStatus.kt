/*
 * Exposes database backup state as one REST entity. Reads report whether a backup is running or
 * cancelled, whether backup is allowed, the size limit, disk usage and the last error. Writes go
 * through updateFrom, which may start a backup on the asynchronous backup bean and then applies
 * the stopBackup flag through its delegate.
 */
package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.maintenance.MaintenanceUtil
import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.youtrack.maintenance.backup.AsyncBackupBean
import jetbrains.youtrack.maintenance.backup.CancellableBackupBean
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.DatabaseBackupAllowService
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The bean is looked up from the service locator on every read rather than cached, so each
 * property reflects the current bean.
 */
val backupBean: CancellableBackupBean
    get() = ServiceLocator.getBean("backupBean") as CancellableBackupBean

@RestPublic
open class BackupStatus : SingletonEntity() {

    companion object {
        val INSTANCE = BackupStatus()
    }

    private val databaseBackupAllowService =
        ServiceLocator.getBean("databaseBackupAllowService") as DatabaseBackupAllowService

    @RestInternal
    open var stopBackup: Boolean by delegate { StopBackupDelegate() }

    /**
     * A positive start tick count means a backup is running; zero or below is read as idle.
     */
    open val backupInProgress: Boolean
        get() = backupBean.backupStartTicks > 0L

    open val backupCancelled: Boolean
        get() = backupBean.isCancelled

    val isBackupAllowed: Boolean
        get() = databaseBackupAllowService.isBackupAllowed

    val databaseSizeLimitForBackup: Double
        get() = databaseBackupAllowService.databaseSizeLimitForBackup

    val diskUsage: String
        get() = MaintenanceUtil.formatMemorySize(diskSpaceManagement.storageSize)

    /**
     * The checks run in order: the backup location must pass the write-permission check, then the
     * license disk-space check, and only then is the asynchronous backup requested.
     */
    fun startBackup() {
        try {
            val backupLocation = backupBean.backupPath
            DatabaseBackupSettings.validateBackupLocationPermissions(backupLocation)
        } catch (e: Throwable) {
            throw LocalizedBadRequestException("BackupStatus.cannot_start_backup_the_backup_location_is_not_write_accessible")
        }

        // The disk-space limit blocks backups only on installations that are not hosted.
        if (!CharismaLicenseChecker.isEnoughDiskSpace() && !ConfigurationUtil.isYoutrackHosted()) {
            throw LocalizedBadRequestException("BackupStatus.cannot_start_backup_license_disk_limit")
        }
        val asyncBackupBean = ServiceLocator.getBean("asyncBackupBean") as AsyncBackupBean
        asyncBackupBean.asyncBackup()
    }

    open val backupError: BackupError?
        get() {
            // While a backup runs no error is reported, so a failure left from an earlier run is
            // not shown during a new one.
            return if (backupInProgress) {
                null
            } else {
                val lastError = backupFolder.lastError
                if (lastError != null) XodusDatabase.wrap(BackupError::class.java, lastError.entity) else null
            }
        }

    override fun updateFrom(that: Entity) {
        // A request switching backupInProgress on while idle starts a new backup, unless it is marked cancelled
        if (that is BackupStatus) {
            if (that.provides(BackupStatus::backupInProgress) && !backupInProgress) {
                if (that.backupInProgress) {
                    if (!(that.provides(BackupStatus::backupCancelled) && that.backupCancelled)) {
                        startBackup()
                    }
                }
            }
        }
        // stopBackup is applied whether or not a start happened; if a request sets both fields,
        // any start comes first.
        apply(that, BackupStatus::stopBackup)
    }

    /**
     * Reading needs admin read permission, while canUpdate asks for admin update permission.
     */
    override fun isAccessible() =
        security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)

    open fun canUpdate() =
        security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
}
