// Stand-in for the entity store's backup strategy: what to archive and what to do around it.
package jetbrains.exodus.backup;

public abstract class BackupStrategy {
    public void beforeBackup() throws Exception {
    }

    public abstract Iterable<VirtualFileDescriptor> getContents();

    public void afterBackup() throws Exception {
    }

    /** Checked after each archived file; true stops the backup and removes the partial archive. */
    public boolean isInterrupted() {
        return false;
    }

    public void onError(Throwable t) {
    }
}
