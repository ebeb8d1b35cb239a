package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true; nothing is read or cached when called.
 */
private val databaseLocationFirstFlag: () -> Boolean = { true }
