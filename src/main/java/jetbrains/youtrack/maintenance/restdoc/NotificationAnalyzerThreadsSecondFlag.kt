package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first notification analyzer flag.
 */
private val notificationAnalyzerThreadsSecondFlag: () -> Boolean = { true }
