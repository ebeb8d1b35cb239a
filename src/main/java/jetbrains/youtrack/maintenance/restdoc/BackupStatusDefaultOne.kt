/*
 * Singleton no-argument function for backup status that returns true on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

object BackupStatusDefaultOne : () -> Boolean by { true }
