/*
 * Produces a fixed HTML anchor to the telemetry resource page, used as the list item that
 * RelatedResourcesList adds; the builder is not consulted.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * <a href="resource-api-admin-telemetry.xml">Telemetry Data</a>
 */
internal object TelemetryDataLink : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "<a href=\"resource-api-admin-telemetry.xml\">Telemetry Data</a>"
   }
}
