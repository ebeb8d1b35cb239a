/*
 * Returns the Telemetry object's nullable availableMemory string as is, letting a missing value
 * come back as null.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

/**
 * Property `availableMemory` of `Telemetry`.
 */
internal object AvailableMemoryProperty : (Telemetry) -> String? {
   override operator fun invoke(receiver: Telemetry): String? {
      return receiver.availableMemory
   }
}
