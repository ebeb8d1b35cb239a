/*
 * Starts a database backup as a named maintenance job once backups are allowed and none is already
 * running. The calling thread only validates, stamps the start time on the shared BackupBean and
 * submits the job. The job writes a backup into the backup folder's next file inside a
 * transaction, optionally zipped per the bean's setting. It records any failure in the backup
 * config and clears the start stamp whether the backup succeeds or fails.
 */
package jetbrains.youtrack.maintenance.backup

import jetbrains.exodus.backup.BackupBean
import jetbrains.exodus.util.CompressBackupUtil
import jetbrains.youtrack.api.scheduling.maintenanceJobContainer
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.l10n.LocalizationObject
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.maintenance.backupFolder
import jetbrains.youtrack.persistent.DatabaseBackupAllowService
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupError

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
class AsyncBackupBean {

    @Autowired
    lateinit var backupBean: BackupBean

    @Autowired
    lateinit var databaseBackupAllowService: DatabaseBackupAllowService

    val backupInProgress: Boolean get() = backupBean.isBackupInProgress

    /**
     * Synchronized so that, per instance, the checks and the start stamp happen as one step for
     * concurrent callers.
     */
    @Synchronized
    fun asyncBackup() {
        if (!databaseBackupAllowService.isBackupAllowed()) {
            throw LocalizedForbiddenException("AsyncBackupBean._Backup_is_not_allowed")
        }
        if (backupInProgress) {
            throw LocalizedLogicException(LocalizationObject("AsyncBackupBean._Backup_is_already_in_progress"))
        }
        backupBean.backupStartTicks = System.currentTimeMillis()
        maintenanceJobContainer.submitJobIfAbsent(JOB_NAME) {
            transactional {
                val backupFile = backupFolder.nextBackupFile
                try {
                    CompressBackupUtil.backup(backupBean, backupFile, backupBean.backupToZip)
                } catch (t: Throwable) {
                    // The error entity is stored and flushed before the rethrow, so the failure
                    // record is saved even though the exception still propagates out of the job.
                    XdDatabaseBackupConfig.get().errors.add(XdDatabaseBackupError.new(backupFile, t))
                    flush()
                    throw t
                } finally {
                    // Reset to 0 on success and on failure alike, so a later call can pass the
                    // in-progress check.
                    backupBean.backupStartTicks = 0
                }
            }
        }
    }

    companion object : KLogging() {
        private const val JOB_NAME = "Database backup"
    }
}
