/*
 * Supplies the fixed used-memory description; the builder parameter does not affect the result.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Used memory.
 */
internal object UsedMemoryDescription : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Used memory."
   }
}
