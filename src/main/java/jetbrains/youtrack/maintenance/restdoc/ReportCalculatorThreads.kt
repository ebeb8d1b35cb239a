/*
 * Holds a reference to Telemetry's reportCalculatorThreads member, callable with any Telemetry
 * receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val ReportCalculatorThreads = Telemetry::reportCalculatorThreads
