package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true, the same as the notification analyzer primary flag.
 */
internal val notificationAnalyzerThreadsReadOnlyFlag: () -> Boolean = { true }
