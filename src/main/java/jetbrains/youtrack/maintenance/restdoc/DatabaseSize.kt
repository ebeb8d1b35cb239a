/*
 * Holds a reference to Telemetry's databaseSize member, callable with any Telemetry receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val DatabaseSize = Telemetry::databaseSize
