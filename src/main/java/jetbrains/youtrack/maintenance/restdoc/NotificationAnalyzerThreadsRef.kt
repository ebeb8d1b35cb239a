/*
 * Holds a reference to the Telemetry notificationAnalyzerThreads property, read only when applied
 * to an instance.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal val notificationAnalyzerThreads = Telemetry::notificationAnalyzerThreads
