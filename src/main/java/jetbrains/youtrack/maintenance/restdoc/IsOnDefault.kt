/*
 * Singleton function for the isOn default, which returns true on each call.
 */
package jetbrains.youtrack.maintenance.restdoc

object IsOnDefault : () -> Boolean by { true }
