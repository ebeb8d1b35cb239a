/*
 * Singleton function delegated to a constant lambda, so each call produces true.
 */
package jetbrains.youtrack.maintenance.restdoc

object BackupStatusDefaultTwo : () -> Boolean by { true }
