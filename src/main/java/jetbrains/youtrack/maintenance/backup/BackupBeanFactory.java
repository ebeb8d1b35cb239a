/*
 * Builds the backup bean from the entity store, whose files are given a "youtrack" folder prefix,
 * plus each optional backupable that reports itself as required. It also registers backup rotation
 * to run after the backup. The optional list is injected through the setter and must be set before
 * getBackupBean is called, because the loop iterates over it directly.
 */
package jetbrains.youtrack.maintenance.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jetbrains.charisma.maintenance.OptionalBackupable;
import jetbrains.charisma.maintenance.PrefixPathBackupableDecorator;
import jetbrains.charisma.persistent.DatabaseBackupConfigImpl;
import jetbrains.exodus.backup.Backupable;
import jetbrains.exodus.entitystore.PersistentEntityStore;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

public class BackupBeanFactory {
  private List<OptionalBackupable> myOptionalBackupables;

  public CancellableBackupBean getBackupBean() {
    List<Backupable> backupables = new ArrayList<Backupable>();

    // The store's files are prefixed with "youtrack" plus the platform separator, for example
    // "youtrack/" where the separator is '/'.
    backupables.add(new PrefixPathBackupableDecorator(
      (PersistentEntityStore) ServiceLocator.getBean("persistentEntityStore"),
      "youtrack" + File.separator
    ));

    for (OptionalBackupable optional : getOptionalBackupables()) {
      if (optional.isRequired()) {
        backupables.add(optional.getBackupable());
      }
    }

    CancellableBackupBean result = new CancellableBackupBean(backupables);
    // Rotation is registered on each newly built bean, so every bean returned here carries its own
    // after-backup step.
    result.executeAfterBackup(new Runnable() {
      public void run() {
        DatabaseBackupConfigImpl.rotateBackups();
      }
    });
    return result;
  }

  public List<OptionalBackupable> getOptionalBackupables() {
    return myOptionalBackupables;
  }

  public void setOptionalBackupables(List<OptionalBackupable> optionalBackupables) {
    myOptionalBackupables = optionalBackupables;
  }
}
