/*
 * A constant-true function object; FullDatabaseSizeReadOnlyFlag gives the same result.
 */
package jetbrains.youtrack.maintenance.restdoc

object FullDatabaseSizePrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
