package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the database location primary flag.
 */
internal val databaseLocationReadOnlyFlag: () -> Boolean = { true }
