/*
 * Supplies, as a file-private builder lambda, the documentation text naming the permission the
 * endpoint requires.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

private val permissionsDoc: GapDocStringBuilder.() -> Any = { "Requires permissions: Low-level Admin Read" }
