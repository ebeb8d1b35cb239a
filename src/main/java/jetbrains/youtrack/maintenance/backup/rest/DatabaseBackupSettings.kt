package jetbrains.youtrack.maintenance.rest

import jetbrains.charisma.persistent.security.ChildLinkUserFactory

/**
 * Created once, when this file's top-level class is initialized.
 */
val childLinkUser = ChildLinkUserFactory<DatabaseBackupSettings>()
