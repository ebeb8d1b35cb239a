/*
 * Supplies the fixed description text for allocated memory as a function of a documentation
 * builder, which it never reads.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Allocated memory.
 */
internal object AllocatedMemoryDescription : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Allocated memory."
   }
}
