/*
 * Function object that returns a fixed description string and never reads its builder argument.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object RequestsPerSecondDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Number of requests per second."
}
