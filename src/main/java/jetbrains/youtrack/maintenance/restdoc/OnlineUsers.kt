/*
 * Holds a reference to Telemetry's onlineUsers member, callable with any Telemetry receiver.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

val OnlineUsers = Telemetry::onlineUsers
