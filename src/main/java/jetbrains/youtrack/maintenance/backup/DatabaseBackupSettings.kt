package jetbrains.youtrack.maintenance.backup

import jetbrains.charisma.persistent.security.ChildLinkUserFactory

/**
 * Shared factory for child-link users, typed to DatabaseBackupSettings.
 */
val childLinkUser = ChildLinkUserFactory<DatabaseBackupSettings>()
