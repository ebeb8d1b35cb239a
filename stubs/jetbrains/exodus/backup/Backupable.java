// Stand-in for the entity store's backup target: anything that can say what a backup archives.
package jetbrains.exodus.backup;

public interface Backupable {
    BackupStrategy getBackupStrategy();
}
