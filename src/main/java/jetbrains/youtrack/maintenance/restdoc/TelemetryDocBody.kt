package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Telemetry data of the YouTrack installation.
 *
 * # Related Resources
 * Below you can find the list of resources that let you work with this entity.
 * <ul>
 * <li><a href="resource-api-admin-telemetry.xml">Telemetry Data</a></li>
 * </ul>
 */
internal object TelemetryDocBody : (GapDocStringBuilder) -> Unit {
   override operator fun invoke(builder: GapDocStringBuilder) {
      // The summary paragraph goes before the chapter. Swapping these two calls would put the
      // resources list first.
      builder.p(TelemetryDocSummary)
      // The title is a literal. The chapter content is delegated to RelatedResourcesChapter
      // through the lambda's receiver.
      builder.chapter(title = "Related Resources") { RelatedResourcesChapter(this) }
   }
}
