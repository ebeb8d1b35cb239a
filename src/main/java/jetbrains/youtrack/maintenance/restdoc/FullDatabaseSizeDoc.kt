/*
 * Returns constant text that, unlike DatabaseSizeDoc's, does not exclude blobs; the builder goes
 * unused.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FullDatabaseSizeDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Full size of the database."
}
