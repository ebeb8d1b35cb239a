/*
 * Singleton function for the available disk space default; each invocation yields true.
 */
package jetbrains.youtrack.maintenance.restdoc

object AvailableDiskSpaceDefaultTwo : () -> Boolean by { true }
