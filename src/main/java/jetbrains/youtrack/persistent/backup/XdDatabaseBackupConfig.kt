/*
 * A singleton persistent entity that holds the database backup settings: schedule, how many
 * backups to keep, location, archive format, users to notify and recorded errors. The companion
 * creates the single instance with a default daily schedule. beforeFlush checks the cron
 * expression before changes are stored. Backup files come from backupFolder. Rotation keeps the
 * first N files in that listing, and last-error lookup compares errors against the first listed
 * file's modification time.
 */
package jetbrains.youtrack.persistent.backup

import java.io.File

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.maintenance.cronValidator
import jetbrains.charisma.persistent.databaseSettingsFactory
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.maintenance.backupFolder

import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

import org.apache.commons.lang.StringUtils

class XdDatabaseBackupConfig(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdDatabaseBackupConfig>("DatabaseBackupConfig", LegacyStoreContainer) {
        /**
         * Possible values for database backup archive file format
         */
        var FILE_FORMATS = arrayOf(".zip", ".tar.gz")

        override fun XdDatabaseBackupConfig.initSingleton() {
            // Six-field cron expression with seconds first, firing daily at 09:00.
            cronExpression = "0 0 9 * * ?"
        }
    }

    var isOn by xdBooleanProp()
    var defragmentAfterBackup by xdBooleanProp()
    var zipArhive by xdBooleanProp()
    var backupCountToKeep by xdIntProp()
    var timeToExhaustDisk by xdLongProp()
    var backupLocation: String? by xdStringProp()

    var cronExpression by xdRequiredStringProp()

    val notifiedUsers by xdLink0_N(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

    val availableBytes: Long
        get() {
            val backupDirectory = backupFolder.rootBackupFolder
            // Creating the directory first means usableSpace is read from an existing path, since
            // File.usableSpace returns 0 for a missing one.
            backupDirectory.mkdirs()
            return backupDirectory.usableSpace
        }

    val errors by xdLink0_N(XdDatabaseBackupError)

    override fun beforeFlush() {
        super.beforeFlush()
        // An empty expression skips validation and is stored as is.
        if (cronExpression.isNotEmpty()) {
            cronValidator.assertValidCronExpression(cronExpression)
        }
    }

    fun checkDefaults() {
        // Only null is replaced, so an empty string stays as the location.
        if (backupLocation == null) resetBackupLocationToDefault()
    }

    fun resetBackupLocationToDefault() {
        backupLocation = databaseSettingsFactory.resolveBackupLocation()
    }

    val archiveFormat: String
        get() = if (zipArhive) FILE_FORMATS[0] else FILE_FORMATS[1]

    fun getErrorForBackupFile(file: File): String? {
        // Searches every XdDatabaseBackupError, not only this config's errors link, and takes the
        // first with a matching name.
        return XdDatabaseBackupError.filter {
            it.fileName.eq(file.name)
        }.firstOrNull()?.errorMessage
    }

    fun getLastError(): XdDatabaseBackupError? {
        val backupFiles = backupFolder.listBackupFiles()
        if (!isEmpty(backupFiles)) {
            // Returns null when there are no files; otherwise it keeps errors strictly newer than
            // the first listed file and sorts them descending, so the newest comes first.
            val lastBackupDate = backupFiles.first().lastModified()
            return errors.filter {
                it.date.gt(lastBackupDate)
            }.sortedBy(XdDatabaseBackupError::date, false).firstOrNull()
        }
        return null
    }

    fun rotateBackups() {
        // Hosted installs always keep 1; zero or a negative count skips rotation.
        transactional {
            if (ConfigurationUtil.isYoutrackHosted())
                1
            else
                backupCountToKeep
        }.takeIf {
            it > 0
        }?.let {
            rotateBackups(it)
        }
    }

    private fun rotateBackups(backupsToKeep: Int) {
        transactional {
            // Example: with 5 listed files and 3 to keep, the 4th and 5th in listing order are
            // deleted.
            backupFolder.listBackupFiles().asSequence().drop(backupsToKeep).forEach { file -> backupFolder.deleteBackup(file.name) }
        }
    }

    fun adjustCronExpression(ce: String?): String? {
        // A leading '*' becomes '0', e.g. "* 0 9 * * ?" becomes "0 0 9 * * ?"; null or empty input
        // is returned unchanged.
        if (ce != null && ce.isNotEmpty() && ce[0] == '*') {
            return '0' + StringUtils.substring(ce, 1)
        }
        return ce
    }
}
