// Stand-in for the host's check whether the database may be backed up: it may while it is no
// larger than the limit the setting database.backup.sizeLimit gives in bytes (no limit when unset).
package jetbrains.youtrack.persistent;

import jetbrains.charisma.main.config.ConfigurationParameter;
import jetbrains.charisma.persistent.PersistentKt;
import org.springframework.stereotype.Service;

@Service("databaseBackupAllowService")
public class DatabaseBackupAllowService {
    public boolean isBackupAllowed() {
        return PersistentKt.getDiskSpaceManagement().getStorageSize() <= getDatabaseSizeLimitForBackup();
    }

    public double getDatabaseSizeLimitForBackup() {
        String limit = ConfigurationParameter.getParameter("database.backup.sizeLimit");
        return limit == null ? Double.MAX_VALUE : Double.parseDouble(limit);
    }
}
