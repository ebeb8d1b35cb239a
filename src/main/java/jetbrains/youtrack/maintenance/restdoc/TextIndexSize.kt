/*
 * Holds a reference to Telemetry's textIndexSize member, callable with any Telemetry receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val TextIndexSize = Telemetry::textIndexSize
