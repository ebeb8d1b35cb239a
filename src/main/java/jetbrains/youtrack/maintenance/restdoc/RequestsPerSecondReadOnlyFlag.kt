/*
 * A singleton function object that returns true, like RequestsPerSecondPrimaryFlag.
 */
package jetbrains.youtrack.maintenance.restdoc

object RequestsPerSecondReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
