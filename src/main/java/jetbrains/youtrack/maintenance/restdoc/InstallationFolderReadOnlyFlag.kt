package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the installation folder primary flag.
 */
internal val installationFolderReadOnlyFlag: () -> Boolean = { true }
