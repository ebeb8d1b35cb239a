/*
 * Returns the nullable usedMemory string from a Telemetry object exactly as stored, with null
 * passed through.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

/**
 * Property `usedMemory` of `Telemetry`.
 */
internal object UsedMemoryProperty : (Telemetry) -> String? {
   override operator fun invoke(receiver: Telemetry): String? {
      return receiver.usedMemory
   }
}
