package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first database location flag.
 */
private val databaseLocationSecondFlag: () -> Boolean = { true }
