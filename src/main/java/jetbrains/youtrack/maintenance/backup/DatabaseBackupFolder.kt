/*
 * Resolves the folder that holds database backups from the stored backup config and manages the
 * archive files in it. Each member reads rootBackupFolder afresh, so a changed backupLocation
 * takes effect on the next call, and the folder is created if it is absent. Lookup, deletion, the
 * last-error check and rotation all work from one listing of readable top-level files with a
 * configured suffix. That listing is sorted newest first by modification time, and rotation keeps
 * only the first N files of it.
 */
package jetbrains.youtrack.maintenance.backup

import java.io.File
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.util.CompressBackupUtil
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupConfig
import jetbrains.youtrack.persistent.backup.XdDatabaseBackupError
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.sortedBy
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.AndFileFilter
import org.apache.commons.io.filefilter.CanReadFileFilter
import org.apache.commons.io.filefilter.IOFileFilter
import org.apache.commons.io.filefilter.SuffixFileFilter
import org.springframework.stereotype.Service
import org.springframework.util.SystemPropertyUtils

@Service("backupFolder")
public class DatabaseBackupFolder {
    val rootBackupFolder: File
        get() {
            val savedLocation = XdDatabaseBackupConfig.get().backupLocation
            // A null or empty location falls back to the relative folder "backup". Otherwise
            // system property placeholders are resolved, so "${user.home}/bk" becomes the home
            // path followed by "/bk".
            val backupDir = if (savedLocation.isNullOrEmpty()) "backup" else SystemPropertyUtils.resolvePlaceholders(savedLocation!!)
            return File(backupDir).also { if (!it.exists()) it.mkdirs() }
        }

    val nextBackupFile: File
        get() {
            // Only the extension follows the zipArhive flag; CompressBackupUtil supplies the
            // timestamped name.
            return if (XdDatabaseBackupConfig.get().zipArhive)
                File(rootBackupFolder, CompressBackupUtil.getTimeStampedZipFileName())
            else
                File(rootBackupFolder, CompressBackupUtil.getTimeStampedTarGzFileName())
        }

    fun getBackupFile(name: String): File? {
        // This matches by exact name within the filtered listing, so names with another suffix or
        // from subfolders give null.
        return this.doListBackupFiles().firstOrNull { it.name == name }
    }

    fun listBackupFiles(): Iterable<File> {
        // File.lastModified returns 0 for a file that vanished after listing, so such a file sorts
        // last.
        return this.doListBackupFiles().sortedByDescending { it.lastModified() }
    }

    private fun doListBackupFiles(): Iterable<File> {
        val backupDirectory: File = rootBackupFolder

        // A file must end with one of the configured formats and also be readable.
        return FileUtils.listFiles(
            backupDirectory,
            AndFileFilter(SuffixFileFilter(*XdDatabaseBackupConfig.FILE_FORMATS), CanReadFileFilter.CAN_READ),
            // only the backup directory itself is scanned, subdirectories are skipped
            object : IOFileFilter {
                override fun accept(file: File): Boolean = file == backupDirectory

                override fun accept(dir: File, name: String): Boolean = File(dir, name) == backupDirectory
            }
        )
    }

    /**
     * Returns false when the name is unknown, when delete fails, or on a SecurityException.
     */
    fun deleteBackup(name: String): Boolean {
        val fileToRemove = getBackupFile(name)
        return try {
            fileToRemove?.delete() ?: false
        } catch (e: SecurityException) {
            false
        }
    }

    val availableBytes: Long
        get() {
            val backupDirectory = rootBackupFolder

            backupDirectory.mkdirs()
            // usableSpace is 0 for a path that does not exist, so the folder is created first.
            return backupDirectory.usableSpace
        }

    val lastError: XdDatabaseBackupError?
        get() {
            val backupFiles: Iterable<File> = this.listBackupFiles()
            // With no backups this returns null even if errors are stored.
            if (isEmpty(backupFiles)) {
                return null
            }
            val lastBackupDate = backupFiles.first().lastModified()
            // Only errors recorded after the newest backup's modification time count, and the
            // latest of those is returned.
            return XdDatabaseBackupConfig.get().errors
                .filter { it.date gt lastBackupDate }
                .sortedBy(XdDatabaseBackupError::date, false)
                .firstOrNull()
        }

    fun rotateBackups() {
        val backupsToKeep = transactional {
            if (isYoutrackHosted()) {
                // Hosted instances always keep a single backup, whatever is configured.
                1
            } else
                XdDatabaseBackupConfig.get().backupCountToKeep
        }
        // Zero or a negative count turns rotation off.
        if (backupsToKeep > 0) {
            rotateBackups(backupsToKeep)
        }
    }

    private fun rotateBackups(backupsToKeep: Int) {
        transactional {
            // For example, keeping 3 of 5 files drops the 3 newest and deletes the 2 oldest.
            listBackupFiles().asSequence().drop(backupsToKeep).forEach { deleteBackup(it.name) }
        }
    }
}
