/*
 * Holds a reference to Telemetry's fullDatabaseSize member, callable with any Telemetry receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val FullDatabaseSize = Telemetry::fullDatabaseSize
