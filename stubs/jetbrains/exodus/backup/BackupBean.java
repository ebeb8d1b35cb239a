// Stand-in for the entity store's backup bean: one backup over several targets, with its settings,
// the start time of the running backup and the tasks to run after each backup.
package jetbrains.exodus.backup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackupBean implements Backupable {
    private final List<Backupable> targets;
    private final List<Runnable> afterBackupTasks = new CopyOnWriteArrayList<>();
    private volatile long backupStartTicks;
    private volatile String backupPath;
    private volatile boolean backupToZip;
    private volatile String backupNamePrefix;

    public BackupBean(List<Backupable> targets) {
        this.targets = new ArrayList<>(targets);
    }

    public long getBackupStartTicks() {
        return backupStartTicks;
    }

    public void setBackupStartTicks(long backupStartTicks) {
        this.backupStartTicks = backupStartTicks;
    }

    public boolean isBackupInProgress() {
        return backupStartTicks > 0;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public boolean getBackupToZip() {
        return backupToZip;
    }

    public void setBackupToZip(boolean backupToZip) {
        this.backupToZip = backupToZip;
    }

    public String getBackupNamePrefix() {
        return backupNamePrefix;
    }

    public void setBackupNamePrefix(String backupNamePrefix) {
        this.backupNamePrefix = backupNamePrefix;
    }

    /** The task runs at the end of every backup. */
    public void executeAfterBackup(Runnable task) {
        afterBackupTasks.add(task);
    }

    @Override
    public BackupStrategy getBackupStrategy() {
        List<BackupStrategy> strategies = new ArrayList<>();
        for (Backupable target : targets) {
            strategies.add(target.getBackupStrategy());
        }
        return new BackupStrategy() {
            @Override
            public void beforeBackup() throws Exception {
                backupStartTicks = System.currentTimeMillis();
                for (BackupStrategy strategy : strategies) {
                    strategy.beforeBackup();
                }
            }

            @Override
            public Iterable<VirtualFileDescriptor> getContents() {
                List<VirtualFileDescriptor> contents = new ArrayList<>();
                for (BackupStrategy strategy : strategies) {
                    strategy.getContents().forEach(contents::add);
                }
                return contents;
            }

            @Override
            public void afterBackup() throws Exception {
                try {
                    for (BackupStrategy strategy : strategies) {
                        strategy.afterBackup();
                    }
                } finally {
                    try {
                        for (Runnable task : afterBackupTasks) {
                            task.run();
                        }
                    } finally {
                        backupStartTicks = 0;
                    }
                }
            }

            @Override
            public boolean isInterrupted() {
                for (BackupStrategy strategy : strategies) {
                    if (strategy.isInterrupted()) return true;
                }
                return false;
            }

            @Override
            public void onError(Throwable t) {
                for (BackupStrategy strategy : strategies) {
                    strategy.onError(t);
                }
            }
        };
    }
}
