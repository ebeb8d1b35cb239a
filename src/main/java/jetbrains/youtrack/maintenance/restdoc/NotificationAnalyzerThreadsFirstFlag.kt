package jetbrains.youtrack.maintenance.restdoc

/**
 * Always yields true; the value is computed fresh on each call.
 */
private val notificationAnalyzerThreadsFirstFlag: () -> Boolean = { true }
