/*
 * Once the service locator has initialized, subscribes a DatabaseBackupConfigChangesListener to
 * "DatabaseBackupConfig" entity events, so config edits reach the backup bean.
 */
package jetbrains.youtrack.maintenance.backup;

import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter;
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy;

public class BeanConfigServiceLocatorListener extends ServiceLocatorAdapter {
  @Override
  public void onAfterInit() {
    EventsMultiplexerLegacy.getInstance().addListener("DatabaseBackupConfig", new DatabaseBackupConfigChangesListener());
  }
}
