package jetbrains.youtrack.maintenance.backup

import jetbrains.exodus.backup.BackupBean
import jetbrains.exodus.backup.BackupStrategy
import jetbrains.exodus.backup.Backupable

/**
 * A backup bean whose running backup can be cancelled. The archive writer asks isInterrupted()
 * after each file, so a cancelled backup stops there and its partial archive is removed.
 */
class CancellableBackupBean(backupables: List<Backupable>) : BackupBean(backupables) {

    /**
     * True once the running or the last backup was cancelled; cleared when the next backup starts.
     */
    @Volatile
    var isCancelled: Boolean = false
        private set

    fun cancelBackup() {
        isCancelled = true
    }

    override fun getBackupStrategy(): BackupStrategy {
        val strategy = super.getBackupStrategy()
        return object : BackupStrategy() {
            override fun beforeBackup() {
                isCancelled = false
                strategy.beforeBackup()
            }

            override fun getContents() = strategy.contents

            override fun afterBackup() = strategy.afterBackup()

            override fun isInterrupted() = isCancelled || strategy.isInterrupted

            override fun onError(t: Throwable) = strategy.onError(t)
        }
    }
}
