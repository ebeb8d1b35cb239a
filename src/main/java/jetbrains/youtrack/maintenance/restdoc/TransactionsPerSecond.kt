/*
 * Holds a reference to Telemetry's transactionsPerSecond member, callable with any Telemetry
 * receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val TransactionsPerSecond = Telemetry::transactionsPerSecond
