/*
 * Extracts the nullable availableProcessors count from a Telemetry object; unlike the memory
 * readers, it yields an Int instead of a string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.maintenance.rest.Telemetry

/**
 * Property `availableProcessors` of `Telemetry`.
 */
internal object AvailableProcessorsProperty : (Telemetry) -> Int? {
   override operator fun invoke(receiver: Telemetry): Int? {
      return receiver.availableProcessors
   }
}
