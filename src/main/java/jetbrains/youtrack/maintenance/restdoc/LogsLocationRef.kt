/*
 * Holds a reference to the Telemetry logsLocation property, read only when applied to an instance.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

internal val logsLocation = Telemetry::logsLocation
