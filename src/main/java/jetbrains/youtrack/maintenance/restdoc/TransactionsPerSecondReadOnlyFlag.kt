package jetbrains.youtrack.maintenance.restdoc

/**
 * Same as TransactionsPerSecondPrimaryFlag: takes no input and always returns true.
 */
object TransactionsPerSecondReadOnlyFlag : () -> Boolean {
    override fun invoke(): Boolean = true
}
