/*
 * Supplies a constant sentence describing the processor count, returning the same text for
 * whichever builder is passed in.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Number of available processors.
 */
internal object AvailableProcessorsDescription : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Number of available processors."
   }
}
