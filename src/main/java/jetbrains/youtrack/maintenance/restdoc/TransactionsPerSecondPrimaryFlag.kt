/*
 * A public singleton; its invoke ignores everything and returns true.
 */
package jetbrains.youtrack.maintenance.restdoc

object TransactionsPerSecondPrimaryFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
