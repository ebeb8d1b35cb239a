package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first installation folder flag.
 */
internal val installationFolderSecondFlag: () -> Boolean = { true }
