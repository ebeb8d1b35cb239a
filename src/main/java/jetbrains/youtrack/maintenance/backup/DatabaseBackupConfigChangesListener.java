/*
 * Handles updates to the backup config entity by pushing changed settings into the shared
 * "backupBean". A changed backup location resets the bean's path to the backup folder's root, and
 * a changed zip flag resets its zip setting. Each change is logged to the "security" log. Location
 * changes apply only to non-hosted installations, while zip changes apply everywhere.
 */
package jetbrains.youtrack.maintenance.backup;

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;

import jetbrains.charisma.main.ConfigurationUtil;
import jetbrains.charisma.persistent.DatabaseBackupConfigImpl;
import jetbrains.charisma.persistent.DatabaseBackupFolder;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.entitystore.EntityAdapter;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseBackupConfigChangesListener extends EntityAdapter<Entity> {
  private static final Log securityLog = LogFactory.getLog("security");

  public void updatedSync(Entity oldEntity, Entity newEntity) {
    // the backup location is only applied for non-hosted installations
    if (!ConfigurationUtil.isYoutrackHosted()) {
      String oldBackupPath = (String) PrimitiveAssociationSemantics.get(oldEntity, "backupLocation", String.class, null);
      String backupPath = (String) PrimitiveAssociationSemantics.get(newEntity, "backupLocation", String.class, null);
      if (notEqualsBackupLocation(oldBackupPath, backupPath)) {
        // The path handed to the bean is the absolute path of the backup folder's root, not the
        // backupLocation string compared above.
        String backupFolder = ((DatabaseBackupFolder) ServiceLocator.getBean("backupFolder")).getRootBackupFolder().getAbsolutePath();
        securityLog.info("Backup path changed to: " + backupFolder);
        final CancellableBackupBean backupBean = (CancellableBackupBean) ServiceLocator.getBean("backupBean");
        backupBean.setBackupPath(backupFolder);
      }
    }
    // Both flag values may be null: null to null counts as unchanged, while null to false counts
    // as a change.
    if (notEqualsZipArchive((Boolean) PrimitiveAssociationSemantics.get(oldEntity, "zipArhive",Boolean.class, null), (Boolean) PrimitiveAssociationSemantics.get(newEntity, "zipArhive", Boolean.class, null))) {
      securityLog.info("Backup archive format changed to: " + ((DatabaseBackupConfigImpl) DnqUtils.getPersistentClassInstance(newEntity, "DatabaseBackupConfig")).getArchiveFormat(newEntity));
      final CancellableBackupBean backupBean = (CancellableBackupBean) ServiceLocator.getBean("backupBean");
      // The flag is read again from the new entity and may be null when the new entity has no
      // value.
      backupBean.setBackupToZip((Boolean) PrimitiveAssociationSemantics.get(newEntity,"zipArhive",Boolean.class,null));
    }
  }

  /**
   * Null-aware inequality: two nulls are equal, null against a value is unequal, and otherwise
   * equals decides; for example ("a", null) gives true and (null, null) gives false.
   */
  private static boolean notEqualsBackupLocation(Object val1, Object val2) {
    return val1 != null ? !val1.equals(val2) : val1 != val2;
  }

  /**
   * Same rule as notEqualsBackupLocation applied to the zip flags; (true, true) gives false and
   * (null, false) gives true.
   */
  private static boolean notEqualsZipArchive(Object val1, Object val2) {
    return val1 != null ? !val1.equals(val2) : val1 != val2;
  }

}
