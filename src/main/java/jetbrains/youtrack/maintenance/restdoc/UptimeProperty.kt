/*
 * Returns the Telemetry object's nullable uptime string directly, with no formatting and no
 * default for null.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

/**
 * Property `uptime` of `Telemetry`.
 */
internal object UptimeProperty : (Telemetry) -> String? {
   override operator fun invoke(receiver: Telemetry): String? {
      return receiver.uptime
   }
}
