/*
 * Holds a reference to Telemetry's installationFolder member, callable with any Telemetry
 * receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val InstallationFolder = Telemetry::installationFolder
