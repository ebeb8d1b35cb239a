package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first database location flag.
 */
internal val databaseLocationSecondFlag: () -> Boolean = { true }
