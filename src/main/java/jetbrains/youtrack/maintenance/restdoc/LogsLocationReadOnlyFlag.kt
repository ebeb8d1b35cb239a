package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the logs location primary flag.
 */
internal val logsLocationReadOnlyFlag: () -> Boolean = { true }
