/*
 * Reads the nullable allocatedMemory string from a Telemetry object and returns it unchanged, so a
 * null value passes straight through.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

/**
 * Property `allocatedMemory` of `Telemetry`.
 */
internal object AllocatedMemoryProperty : (Telemetry) -> String? {
   override operator fun invoke(receiver: Telemetry): String? {
      return receiver.allocatedMemory
   }
}
