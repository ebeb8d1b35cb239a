package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Below you can find the list of resources that let you work with this entity.
 * <ul>
 * <li><a href="resource-api-admin-telemetry.xml">Telemetry Data</a></li>
 * </ul>
 */
internal object RelatedResourcesChapter : (GapDocStringBuilder) -> Unit {
   override operator fun invoke(builder: GapDocStringBuilder) {
      // The intro paragraph is added first so that it renders above the list, matching the layout
      // in the KDoc.
      builder.p(RelatedResourcesIntro)
      // This passes on the lambda's receiver, so the items are added to this list rather than to
      // the outer builder.
      builder.list { RelatedResourcesList(this) }
   }
}
