/*
 * A function value that returns true whenever it is called.
 */
package jetbrains.youtrack.maintenance.restdoc

internal val logsLocationPrimaryFlag: () -> Boolean = { true }
