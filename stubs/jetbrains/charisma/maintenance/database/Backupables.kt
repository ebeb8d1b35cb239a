// Stand-in for the host's backup pieces: targets a backup may include, a target whose files go
// under a path prefix in the archive, and a strategy that archives a folder.
package jetbrains.charisma.maintenance.database

import jetbrains.exodus.backup.BackupStrategy
import jetbrains.exodus.backup.Backupable
import jetbrains.exodus.backup.FileDescriptor
import jetbrains.exodus.backup.VirtualFileDescriptor
import java.io.File
import java.io.IOException

/** A target that goes into every backup while it reports itself required. */
interface OptionalBackupable {
    fun getBackupable(): Backupable

    fun isRequired(): Boolean
}

/** The decorated target's files, each under the prefix in the archive. */
class PrefixPathBackupableDecorator(private val decorated: Backupable, private val prefix: String) : Backupable {
    override fun getBackupStrategy(): BackupStrategy {
        val strategy = decorated.backupStrategy
        return object : BackupStrategy() {
            override fun beforeBackup() = strategy.beforeBackup()

            override fun getContents(): Iterable<VirtualFileDescriptor> = strategy.contents.map { file ->
                object : VirtualFileDescriptor by file {
                    override fun getPath() = prefix + file.path
                }
            }

            override fun afterBackup() = strategy.afterBackup()

            override fun isInterrupted() = strategy.isInterrupted

            override fun onError(t: Throwable) = strategy.onError(t)
        }
    }
}

/** Every file under the folder, at its relative path below the prefix in the archive. */
open class FolderBackupStrategy(private val folder: File, private val prefix: String) : BackupStrategy() {
    /** True skips files that cannot be read; false fails the backup on them. */
    open fun canSkipInaccesibleFiles() = false

    override fun getContents(): Iterable<VirtualFileDescriptor> =
        folder.walkTopDown().filter { it.isFile }.filter { file ->
            file.canRead() || canSkipInaccesibleFiles().also { if (!it) throw IOException("Can't read $file") }
        }.map { file ->
            val folderPath = file.parentFile.relativeTo(folder).invariantSeparatorsPath
            FileDescriptor(file, prefix + if (folderPath.isEmpty()) "" else "$folderPath/")
        }.toList()
}
