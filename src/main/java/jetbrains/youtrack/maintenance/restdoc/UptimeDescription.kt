/*
 * Supplies the fixed uptime description sentence, leaving the documentation builder passed to it
 * untouched.
 */
package jetbrains.youtrack.maintenance.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Uptime of the YouTrack application.
 */
internal object UptimeDescription : (GapDocStringBuilder) -> String {
   override operator fun invoke(builder: GapDocStringBuilder): String {
      return "Uptime of the YouTrack application."
   }
}
