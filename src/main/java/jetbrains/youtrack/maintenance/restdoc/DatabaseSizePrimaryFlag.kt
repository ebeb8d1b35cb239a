/*
 * A singleton function object returning true on every invocation, like DatabaseSizeReadOnlyFlag.
 */
package jetbrains.youtrack.maintenance.restdoc

object DatabaseSizePrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
