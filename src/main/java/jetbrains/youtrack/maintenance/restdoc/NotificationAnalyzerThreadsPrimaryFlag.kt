/*
 * A no-input lambda; its result is true on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

internal val notificationAnalyzerThreadsPrimaryFlag: () -> Boolean = { true }
