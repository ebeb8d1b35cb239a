package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first logs location flag.
 */
internal val logsLocationSecondFlag: () -> Boolean = { true }
