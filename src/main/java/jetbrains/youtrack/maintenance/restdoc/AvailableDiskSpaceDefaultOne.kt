/*
 * Singleton no-argument function, delegated to a lambda, that returns true on every call.
 */
package jetbrains.youtrack.maintenance.restdoc

object AvailableDiskSpaceDefaultOne : () -> Boolean by { true }
