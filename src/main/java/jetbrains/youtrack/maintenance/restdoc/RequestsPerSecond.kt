/*
 * Holds a reference to Telemetry's requestsPerSecond member, callable with any Telemetry receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val RequestsPerSecond = Telemetry::requestsPerSecond
