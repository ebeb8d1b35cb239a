/*
 * Supplies the documentation text for the notification analyzer thread count as a builder lambda
 * returning a fixed string.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val notificationAnalyzerThreadsDoc: GapDocStringBuilder.() -> Any = { "Number of notification analyzer threads."}
