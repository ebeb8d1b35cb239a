/*
 * Fills a documentation list with one item by passing the TelemetryDataLink function to the
 * library's li extension on the given builder.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object RelatedResourcesList : (GapDocStringBuilder) -> Unit {
   override operator fun invoke(builder: GapDocStringBuilder) {
      builder.li(TelemetryDataLink)
   }
}
