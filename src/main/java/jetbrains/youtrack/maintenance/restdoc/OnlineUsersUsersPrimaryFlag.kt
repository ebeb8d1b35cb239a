/*
 * A lambda with no parameters that yields true on each call.
 */
package jetbrains.youtrack.maintenance.restdoc

internal val onlineUsersUsersPrimaryFlag: () -> Boolean = { true }
