package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first logs location flag.
 */
private val logsLocationSecondFlag: () -> Boolean = { true }
