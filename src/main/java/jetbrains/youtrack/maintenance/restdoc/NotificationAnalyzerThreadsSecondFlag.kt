package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the first notification analyzer flag.
 */
internal val notificationAnalyzerThreadsSecondFlag: () -> Boolean = { true }
