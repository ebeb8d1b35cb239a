/*
 * A public singleton whose invoke ignores all state and returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

object DatabaseSizeReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
