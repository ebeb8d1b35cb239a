/*
 * Returns the one-sentence summary of the telemetry entity as fixed text, independent of the
 * builder it receives.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Telemetry data of the YouTrack installation.
 */
internal object TelemetryDocSummary : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Telemetry data of the YouTrack installation."
   }
}
