/*
 * Supplies the documentation text for the report calculator thread count as a builder lambda
 * returning a fixed string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val reportCalculatorThreadsDoc: GapDocStringBuilder.() -> Any = { "Number of report calculator threads."}
