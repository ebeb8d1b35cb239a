/*
 * Supplies the fixed available-memory description sentence; the builder argument has no effect on
 * the returned text.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Available memory.
 */
internal object AvailableMemoryDescription : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Available memory."
   }
}
